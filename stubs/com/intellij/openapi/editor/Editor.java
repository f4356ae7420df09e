// Stand-in for the IDE platform's Editor: a view of a document with its caret, scrolling, markup and colours, carrying user data.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.EditorMouseMotionListener;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.JComponent;

public interface Editor extends UserDataHolder {
  Document getDocument();

  Project getProject();

  JComponent getComponent();

  JComponent getContentComponent();

  CaretModel getCaretModel();

  EditorSettings getSettings();

  /** The line and column of the offset in the document. */
  default LogicalPosition offsetToLogicalPosition(int offset) {
    int line = getDocument().getLineNumber(offset);
    return new LogicalPosition(line, offset - getDocument().getLineStartOffset(line));
  }

  ScrollingModel getScrollingModel();

  MarkupModel getMarkupModel();

  EditorColorsScheme getColorsScheme();

  int getLineHeight();

  int visualLineToY(int visualLine);

  void addEditorMouseMotionListener(EditorMouseMotionListener listener);

  boolean isDisposed();
}
