package com.jetbrains.cidr.lang.daemon.clang.clangd.completion;

/**
 * What the vendor's clangd is asked to complete: names anywhere (from the index or not), the expected type's names (smart),
 * or what a code fragment of a kind takes.
 */
public enum CLionCompletionKind {
  /**
   * DefaultWithoutIndex is Default without the index's names.
   */
  Default, DefaultWithoutIndex, Smart, Namespace, Type, Expression, OrdinaryName
}
