package com.intellij.rml.dfa.bdd;

/**
 * A node of a reduced ordered BDD. Every operation returns a new reference to its result, which the caller owns and gives
 * back with {@link #free()}; the operands keep their references.
 */
public interface IBDD
{
    IBDD and(IBDD other);

    IBDD or(IBDD other);

    /** this and not other */
    IBDD diff(IBDD other);

    IBDD not();

    /** Quantifies out the variables of {@code cube} (a conjunction of positive variables). */
    IBDD exist(IBDD cube);

    /**
     * True where this holds for every value of the variables of cube; the dual of exist.
     */
    IBDD forAll(IBDD cube);

    /** Renames the variables {@code fromVars[i]} to {@code toVars[i]}, all at once. */
    IBDD replace(int[] fromVars, int[] toVars);

    /** A new reference to this node. */
    IBDD id();

    /** Gives back one reference. */
    void free();

    boolean isZero();

    boolean isOne();

    /** The variable tested in this node; meaningless for zero and one. */
    int getVar();

    /**
     * The branch taken when getVar() is false; getHigh is the one for true.
     */
    IBDD getLow();

    IBDD getHigh();

    IBDDManager getManager();
}
