/*
 * Replaces the typed prefix and the platform's inserted lookup string with clangd's edit text,
 * adding the item's required qualifier. It then applies the item's extra edits from the last to
 * the first, shifting the caret for each edit that lies at or before the inserted text.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangLanguageServiceUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextEdit;
import org.jetbrains.annotations.NotNull;

/**
 * Inserts a clangd completion item: the typed prefix and the lookup string give way to the item's text (with the qualifier it
 * needs), then the item's additional edits (e.g. an #include) are made, last one first; the caret ends after the item's text.
 */
public class ClangdInsertHandler implements InsertHandler<LookupElement> {
  private final @NotNull CLionCompletionItem myCompletion;
  private final int myPrefixLength;
  private final @NotNull String myCharBeforePresentationStart;
  private final @NotNull Position myCompletionCaretPosition;

  public ClangdInsertHandler(@NotNull CLionCompletionItem completion, int prefixLength, @NotNull String charBeforePresentationStart,
                             @NotNull Position completionCaretPosition) {
    myCompletion = completion;
    myPrefixLength = prefixLength;
    myCharBeforePresentationStart = charBeforePresentationStart;
    myCompletionCaretPosition = completionCaretPosition;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    Document document = context.getDocument();
    TextEdit edit = myCompletion.getTextEdit().getLeft();
    // The earlier of the lookup start and clangd's edit start is used, so the replaced span covers
    // whatever either of them counts as the prefix.
    int start = Math.min(context.getStartOffset(), ClangLanguageServiceUtils.lspPos2Offset(document, edit.getRange().getStart()));
    // The qualifier is added only if it is non-empty and the text does not already begin with it:
    // with "std::", the text "vector" becomes "std::vector", while "std::vector" stays as it is.
    String text = myCompletion.getRequiredQualifier().isEmpty() || edit.getNewText().startsWith(myCompletion.getRequiredQualifier())
                  ? edit.getNewText()
                  : myCompletion.getRequiredQualifier() + edit.getNewText();
    // When an '@' already precedes the presentation and the text brings its own '@', start moves
    // back one so the existing '@' is replaced instead of doubled.
    if (myCharBeforePresentationStart.equals("@") && text.startsWith("@") && start > 0) start--;
    // Replacing up to the tail offset also overwrites the lookup string the platform inserted.
    document.replaceString(start, context.getTailOffset(), text);
    int caretOffset = start + text.length();

    List<TextEdit> additional = myCompletion.getAdditionalTextEdits() != null ? new ArrayList<>(myCompletion.getAdditionalTextEdits()) : new ArrayList<>();
    // Sorting by start line, then character, and reversing makes the later edits go first, so each
    // edit leaves the positions of those still to be applied where they were.
    additional.sort(Comparator.comparingInt((TextEdit e) -> e.getRange().getStart().getLine())
                      .thenComparingInt(e -> e.getRange().getStart().getCharacter()).reversed());
    for (TextEdit extra : additional) {
      int extraStart = ClangLanguageServiceUtils.lspPos2Offset(document, extra.getRange().getStart());
      int extraEnd = ClangLanguageServiceUtils.lspPos2Offset(document, extra.getRange().getEnd());
      document.replaceString(extraStart, extraEnd, extra.getNewText());
      // Only edits at or before start move the caret, by the change in length; inserting a
      // 13-character include line at offset 0 shifts it by 13.
      if (extraStart <= start) caretOffset += extra.getNewText().length() - (extraEnd - extraStart);
    }
    context.getEditor().getCaretModel().moveToOffset(caretOffset);
  }
}
