package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.intellij.openapi.editor.Document;

import org.jetbrains.annotations.NotNull;

/**
 * The text of a file's document as clangd is told it.
 */
public final class ClangFileFacadeImpl extends ClangFileFacade {
  public ClangFileFacadeImpl(@NotNull Document document) {
    // A snapshot of the document's text: later edits to the document do not change what this
    // facade holds.
    super(document.getImmutableCharSequence());
  }
}
