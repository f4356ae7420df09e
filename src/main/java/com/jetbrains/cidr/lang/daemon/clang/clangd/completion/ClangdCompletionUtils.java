package com.jetbrains.cidr.lang.daemon.clang.clangd.completion;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClangdCompletionUtils {
  private ClangdCompletionUtils() {
  }

  /** The editor's text from start to end, cut to the document; "" where nothing is. */
  public static @NotNull String getText(@NotNull Editor editor, int start, int end) {
    // Offsets out of the document are clamped rather than thrown on: getText(editor, -3, 2) gives
    // the first two chars. An empty or inverted range gives "".
    CharSequence text = editor.getDocument().getCharsSequence();
    start = Math.max(start, 0);
    end = Math.min(end, text.length());
    return start < end ? text.subSequence(start, end).toString() : "";
  }

  public static boolean hasMatchingSpaceAfterInsertion(@NotNull Document document, int offset) {
    CharSequence text = document.getCharsSequence();
    // False at the document's end, where no char follows.
    return offset < text.length() && text.charAt(offset) == ' ';
  }

  /** The caret right after the inserted lookup string. */
  public static @Nullable Caret getCompletionCaret(@NotNull InsertionContext context, int lookupStringLength) {
    // The caret may stand right after the lookup string or at the tail offset. The first caret at
    // either place wins, and null means none is there.
    int offset = context.getStartOffset() + lookupStringLength;
    for (Caret caret : context.getEditor().getCaretModel().getAllCarets()) {
      if (caret.getOffset() == offset || caret.getOffset() == context.getTailOffset()) return caret;
    }
    return null;
  }

  /** Whether the caret stands in a live template being filled in: its segments take names, not clangd's items. */
  public static boolean isLiveTemplateNameSegmentCompletion(@NotNull Project project, @NotNull Editor editor) {
    // Any active template counts, whatever its segments are.
    return TemplateManager.getInstance(project).getActiveTemplate(editor) != null;
  }
}
