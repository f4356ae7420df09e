package com.intellij.rml.dfa.ui;

/** Where a long computation reports its progress and learns that it was cancelled. */
public interface ThreadCallback
{
    /** {@code fraction} (0..1) of the work named {@code message} is done. */
    void setProgress(String message, double fraction);

    /** Throws {@link java.util.concurrent.CancellationException} if the computation was cancelled. */
    void checkCancelled();
}
