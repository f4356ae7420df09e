package com.intellij.rml.dfa.ui;

/** Reports nowhere and is never cancelled. */
public class DummyThreadCallback implements ThreadCallback
{
    @Override
    public void setProgress(String message, double fraction)
    {
    }

    @Override
    public void checkCancelled()
    {
    }
}
