/*
 * Formats a byte count as short text in B, KB, MB or GB, each step a power of 1024.
 */
package com.intellij.rml.dfa.utils;

/** Human-readable numbers. */
public final class Formatter
{
    private Formatter()
    {
    }

    /** {@code bytes} as B, KB, MB or GB. */
    public static String formatSize(long bytes)
    {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = bytes;
        int unit = 0;
        // The loop stops at GB, so 2^41 bytes prints as 2048.0 GB, while under 1024 the exact
        // count prints, as 512 B.
        while (value >= 1024 && unit < units.length - 1)
        {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " B" : String.format("%.1f %s", value, units[unit]);
    }
}
