package com.intellij.rml.dfa.bdd;

/** A broken invariant of the BDD store (reference counts, unique table). */
public class BDDException extends RuntimeException
{
    /**
     * Unchecked, so IBDD operations can report a broken count or table without declaring it.
     */
    public BDDException(String message)
    {
        super(message);
    }
}
