package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

/**
 * How far a compile command can be trusted, as flags: 1 = there is no compile command, 2 = the command is guessed.
 */
public record Trustworthiness(int flags) {
  public Trustworthiness() {
    this(0);
  }

  public Trustworthiness with(int flag) {
    // Flags combine by OR: with(1).with(2) gives flags 3, for which both queries return true.
    return new Trustworthiness(flags | flag);
  }

  public boolean hasNoCompilationCommand() {
    return (flags & 1) != 0;
  }

  public boolean isCompilationCommandGuessed() {
    return (flags & 2) != 0;
  }
}
