package com.jetbrains.cidr.lang.daemon.clang.clangd.settings;

/**
 * The project's C++20 modules state, a project service made at startup; the project has no modules until one is found.
 */
public class CppModulesState {
  /**
   * Volatile, so a value set on one thread is seen by readers on other threads without locking.
   */
  private volatile boolean myHasModules;

  public boolean hasModules() {
    return myHasModules;
  }

  public void setHasModules(boolean value) {
    myHasModules = value;
  }
}
