/*
 * Pairs one command string with one argument string for the indexer; both are final, marked
 * not-null and stored without checks or parsing.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.jetbrains.annotations.NotNull;

public class ClionIndexerCommandParams {
  private final @NotNull String command;
  private final @NotNull String argument;

  public ClionIndexerCommandParams(@NotNull String command, @NotNull String argument) {
    this.command = command;
    this.argument = argument;
  }

  public @NotNull String getCommand() {
    return command;
  }

  public @NotNull String getArgument() {
    return argument;
  }
}
