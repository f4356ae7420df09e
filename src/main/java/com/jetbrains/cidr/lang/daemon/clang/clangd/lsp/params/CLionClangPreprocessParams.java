/*
 * Carries the compile command of a file clangd is asked to preprocess; the no-argument constructor
 * lets the JSON reader create it before filling the field.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * Preprocesses a file with its compile command.
 */
public class CLionClangPreprocessParams {
  private ClionCompileCommandParams compilationCommand;

  public CLionClangPreprocessParams() {
  }

  public CLionClangPreprocessParams(ClionCompileCommandParams compilationCommand) {
    this.compilationCommand = compilationCommand;
  }

  public ClionCompileCommandParams getCompilationCommand() {
    return compilationCommand;
  }
}
