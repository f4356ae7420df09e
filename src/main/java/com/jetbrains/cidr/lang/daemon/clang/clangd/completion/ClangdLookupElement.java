/*
 * Wraps a lookup element together with the clangd completion item it came from, exposing the
 * item's kind and score for ordering.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.openapi.util.ClassConditionKey;

import org.eclipse.lsp4j.CompletionItemKind;
import org.jetbrains.annotations.NotNull;

/**
 * A lookup element standing for a clangd completion item: the sorter reads the item's kind and clangd's score from it.
 */
public class ClangdLookupElement extends LookupElementDecorator<LookupElement> {
  /**
   * Code holding a wrapped lookup element can get back this decorator through this key, using
   * LookupElement.as.
   */
  public static final ClassConditionKey<ClangdLookupElement> CLASS_CONDITION_KEY = ClassConditionKey.create(ClangdLookupElement.class);

  private final @NotNull CLionCompletionItem myCompletionItem;

  private ClangdLookupElement(@NotNull LookupElement delegate, @NotNull CLionCompletionItem completionItem) {
    super(delegate);
    myCompletionItem = completionItem;
  }

  /**
   * The constructor is private, so instances come only from this factory.
   */
  public static @NotNull ClangdLookupElement withCompletionItem(@NotNull LookupElement delegate, @NotNull CLionCompletionItem completionItem) {
    return new ClangdLookupElement(delegate, completionItem);
  }

  public @NotNull CLionCompletionItem getCompletionItem() {
    return myCompletionItem;
  }

  public CompletionItemKind getKind() {
    return myCompletionItem.getKind();
  }

  /**
   * clangd's score is passed through unchanged.
   */
  public double getScore() {
    return myCompletionItem.getScore();
  }
}
