/*
 * Inserts a clangd snippet as plain text. It replaces from the earlier of the lookup start and the
 * edit start through the tail offset, and puts the caret where the text's first caret marker
 * stood, or at the end when there is none.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.editor.Document;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangLanguageServiceUtils;

import org.eclipse.lsp4j.TextEdit;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Inserts a clangd snippet whose placeholders are not kept: its text from where clangd's edit starts, the caret where the
 * snippet's first placeholder stood.
 */
public class SnippetInsertHandler implements InsertHandler<LookupElement> {
  /**
   * The marker inside clangd's new text where the caret is to go.
   */
  @NonNls private static final String CARET = "<caret>";

  private final @NotNull CLionCompletionItem myCompletion;

  public SnippetInsertHandler(@NotNull CLionCompletionItem completion) {
    myCompletion = completion;
  }

  public static @NotNull LookupElementBuilder snippetLookup(@NotNull CLionCompletionItem completion) {
    // The item's filter text serves as the lookup string, and this handler later replaces it.
    return LookupElementBuilder.create(completion, completion.getFilterText()).withInsertHandler(new SnippetInsertHandler(completion));
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    Document document = context.getDocument();
    TextEdit edit = myCompletion.getTextEdit().getLeft();
    int start = Math.min(context.getStartOffset(), ClangLanguageServiceUtils.lspPos2Offset(document, edit.getRange().getStart()));
    String text = edit.getNewText();
    // The index is taken before the markers are removed; with "foo(<caret>)" it is 4, the inserted
    // text is "foo()", and the caret lands at start + 4.
    int caret = text.indexOf(CARET);
    text = text.replace(CARET, "");
    document.replaceString(start, context.getTailOffset(), text);
    // If the text holds no marker, the caret goes right after the inserted text.
    context.getEditor().getCaretModel().moveToOffset(start + (caret >= 0 ? caret : text.length()));
  }
}
