// Stand-in for the IDE platform's EditorTextField: a text area for text of a file type, one line or several, whose document is a
// snapshot of its text.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Font;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class EditorTextField extends JPanel {
  private final JTextArea myTextArea = new JTextArea();
  private boolean myOneLineMode = true;

  public EditorTextField(Project project, FileType fileType) {
    super(new BorderLayout());
    add(myTextArea, BorderLayout.CENTER);
  }

  public String getText() {
    return myTextArea.getText();
  }

  public void setText(String text) {
    myTextArea.setText(text);
  }

  /**
   * Each call gives a new snapshot of the text, unlike the platform, whose document is the field's
   * own live one.
   */
  public Document getDocument() {
    return new DocumentImpl(myTextArea.getText());
  }

  public boolean isOneLineMode() {
    return myOneLineMode;
  }

  public void setOneLineMode(boolean oneLineMode) {
    myOneLineMode = oneLineMode;
    myTextArea.setLineWrap(!oneLineMode);
  }

  public void setFontInheritedFromLAF(boolean inherited) {
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    if (myTextArea != null) myTextArea.setFont(font);
  }
}
