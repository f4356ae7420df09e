// Stand-in for the IDE platform's RegistryValue: a key's value, set with a system property of its name (0 when unset).
package com.intellij.openapi.util.registry;

public final class RegistryValue {
  private final String myKey;

  RegistryValue(String key) {
    myKey = key;
  }

  public int asInteger() {
    return Integer.getInteger(myKey, 0);
  }

  public boolean asBoolean() {
    return Boolean.getBoolean(myKey);
  }
}
