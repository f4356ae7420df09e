package com.jetbrains.cidr.lang.editor.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

/**
 * Completes C/C++ code from outside the IDE's own resolver (e.g. from clangd): the C/C++ completion hands each completion to it.
 */
public interface ExternalCompletionProvider {
  /**
   * completionType is the kind of completion asked for; the items found go into result.
   */
  void addCompletions(@NotNull CompletionParameters parameters,
                      @NotNull ProcessingContext context,
                      @NotNull CompletionResultSet result,
                      @NotNull CompletionType completionType);
}
