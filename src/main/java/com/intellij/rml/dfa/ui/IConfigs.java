package com.intellij.rml.dfa.ui;

/** Named settings with defaults. */
public interface IConfigs
{
    int getIntValue(String name, int defaultValue);

    boolean getBooleanValue(String name, boolean defaultValue);
}
