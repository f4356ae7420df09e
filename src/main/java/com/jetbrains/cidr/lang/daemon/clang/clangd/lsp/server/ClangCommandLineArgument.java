package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import java.util.List;

/**
 * An argument of a command line as clang's driver parsed it: the option and its values.
 */
public class ClangCommandLineArgument {
  /**
   * No constructor arguments or setters: both fields are filled when clangd's JSON answer is read,
   * and stay null if the answer leaves them out.
   */
  private String option;
  private List<String> values;

  public String getOption() {
    return option;
  }

  public List<String> getValues() {
    return values;
  }
}
