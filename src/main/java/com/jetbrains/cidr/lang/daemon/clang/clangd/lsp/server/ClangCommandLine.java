package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import java.util.List;

/**
 * A compiler command line for clang's driver to parse.
 */
public class ClangCommandLine {
  private List<String> args;

  /**
   * The list is kept as given, not copied.
   */
  public ClangCommandLine(List<String> args) {
    this.args = args;
  }

  public List<String> getArgs() {
    return args;
  }
}
