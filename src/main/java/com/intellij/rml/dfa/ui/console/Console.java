package com.intellij.rml.dfa.ui.console;

import java.io.PrintStream;

/** Lines of diagnostic output, written to a stream. */
public class Console
{
    private final PrintStream out;

    public Console(PrintStream out)
    {
        this.out = out;
    }

    public void println(String line)
    {
        // Writes one line ending in the platform's line separator.
        out.println(line);
    }
}
