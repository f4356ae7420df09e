package com.jetbrains.cidr;

import com.intellij.openapi.diagnostic.Logger;

/** The C/C++ support's log, as {@link CidrLogService} holds it. */
public final class CidrLog {
  /**
   * The very same logger as CidrLogService.LOG.
   */
  public static final Logger LOG = CidrLogService.LOG;

  private CidrLog() {
  }
}
