/*
 * Carries the Clazy checks as one string, passed to clangd as it is; the field name is its JSON
 * key.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * The Clazy checks a parse runs.
 */
public class CLionClazyConfigParams {
  private String checks;

  public CLionClazyConfigParams() {
  }

  public CLionClazyConfigParams(String checks) {
    this.checks = checks;
  }

  public String getChecks() {
    return checks;
  }
}
