// Stand-in for the IDE platform's EditorEx: an editor with its gutter, highlighter and header components.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;

import javax.swing.JComponent;

public interface EditorEx extends Editor {
  EditorGutterComponentEx getGutterComponentEx();

  EditorHighlighter getHighlighter();

  void setHighlighter(EditorHighlighter highlighter);

  JComponent getPermanentHeaderComponent();

  void setPermanentHeaderComponent(JComponent component);

  void setHeaderComponent(JComponent component);

  void addFocusListener(FocusChangeListener listener);
}
