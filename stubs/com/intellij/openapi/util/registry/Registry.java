// Stand-in for the IDE platform's Registry: a key is set with a system property of its name, else its default holds.
package com.intellij.openapi.util.registry;

public final class Registry {
  public static boolean is(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  /**
   * A key with no system property gives false here; the platform throws for a key it does not
   * define.
   */
  public static boolean is(String key) {
    return is(key, false);
  }

  public static RegistryValue get(String key) {
    return new RegistryValue(key);
  }

  public static int intValue(String key, int defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Integer.parseInt(value);
  }

  public static String stringValue(String key) {
    String value = System.getProperty(key);
    return value == null ? "" : value;
  }
}
