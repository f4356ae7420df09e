/*
 * Thrown when the BDD store grows past its limit; it keeps the size reached, which also ends the
 * message text.
 */
package com.intellij.rml.dfa.bdd;

import com.intellij.rml.dfa.ui.Messages;

/** The BDD store has grown past its limit. */
public class BDDMemoryOverflowException extends BDDException
{
    private final long size;

    public BDDMemoryOverflowException(long size)
    {
        super(Messages.getString(BDDMemoryOverflowException.class.getName() + "-0") + size);
        this.size = size;
    }

    public long getSize()
    {
        return size;
    }
}
