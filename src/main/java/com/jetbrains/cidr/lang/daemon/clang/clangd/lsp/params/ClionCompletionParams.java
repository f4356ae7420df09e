/*
 * Extends the standard completion request with the document's current text, a completion kind
 * string and the postfix template settings. The document, position and context go to the library's
 * constructor, and every added field is final and set once.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import java.util.List;

import org.eclipse.lsp4j.CompletionContext;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.jetbrains.annotations.NotNull;

/**
 * Asks the vendor's clangd to complete at a position of a document's text: what kind of names, and which postfix templates
 * (their bits and names) are enabled.
 */
public final class ClionCompletionParams extends CompletionParams {
  private final @NotNull String text;
  private final @NotNull String completionKind;
  /**
   * An int stored as given; the constructor does no range check on it and does not tie it to the
   * list of names.
   */
  private final int postfixTemplates;
  private final @NotNull List<String> postfixTemplateNames;

  public ClionCompletionParams(@NotNull TextDocumentIdentifier textDocument, @NotNull Position position, @NotNull CompletionContext context,
                               @NotNull String text, @NotNull String completionKind, int postfixTemplates,
                               @NotNull List<String> postfixTemplateNames) {
    // The superclass fills the standard fields first, so the inherited getters return the given
    // document, position and context.
    super(textDocument, position, context);
    this.text = text;
    this.completionKind = completionKind;
    this.postfixTemplates = postfixTemplates;
    this.postfixTemplateNames = postfixTemplateNames;
  }

  public @NotNull String getText() {
    return text;
  }

  public @NotNull String getCompletionKind() {
    return completionKind;
  }

  public int getPostfixTemplates() {
    return postfixTemplates;
  }

  public @NotNull List<String> getPostfixTemplateNames() {
    return postfixTemplateNames;
  }
}
