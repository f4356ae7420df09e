/*
 * Shared logger for the ClangFormat package; the private constructor keeps the class from being
 * instantiated.
 */
package com.jetbrains.cidr.lang.daemon.clang.format;

import com.intellij.openapi.diagnostic.Logger;

public final class ClangFormatLog {
  public static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.lang.daemon.clang.format");

  private ClangFormatLog() {
  }
}
