package com.jetbrains.cidr.lang.settings;

/**
 * The C/C++ code insight settings: completion may offer names from files not included yet (and add their #include).
 */
public class OCCodeInsightSettings {
  /**
   * A single shared instance, so changes to it apply everywhere.
   */
  private static final OCCodeInsightSettings INSTANCE = new OCCodeInsightSettings();

  public boolean ALLOW_IMPORT_IN_COMPLETION = true;

  public static OCCodeInsightSettings getInstance() {
    return INSTANCE;
  }
}
