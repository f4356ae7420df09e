// Stand-in for the IDE platform's TextEditorWithPreview: a text editor and a preview side by side in a splitter, with a toolbar of
// view actions above; the component is built when first asked for.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.editor.Editor;
import com.intellij.ui.JBSplitter;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class TextEditorWithPreview implements TextEditor {
  public enum Layout { SHOW_EDITOR, SHOW_PREVIEW, SHOW_EDITOR_AND_PREVIEW }

  protected final TextEditor myEditor;
  protected final FileEditor myPreview;
  private Layout myLayout = Layout.SHOW_EDITOR_AND_PREVIEW;
  private JComponent myComponent;

  public TextEditorWithPreview(TextEditor editor, FileEditor preview) {
    myEditor = editor;
    myPreview = preview;
  }

  public Layout getLayout() {
    return myLayout;
  }

  public void setLayout(Layout layout) {
    // Once getComponent has built the panel, a new layout is only stored and the splitter keeps
    // what it shows, whereas the platform's editor changes the visible parts.
    myLayout = layout;
  }

  @Override
  public Editor getEditor() {
    return myEditor.getEditor();
  }

  @Override
  public JComponent getComponent() {
    if (myComponent == null) {
      JBSplitter splitter = createSplitter();
      splitter.setFirstComponent(myLayout == Layout.SHOW_PREVIEW ? null : myEditor.getComponent());
      splitter.setSecondComponent(myLayout == Layout.SHOW_EDITOR ? null : myPreview.getComponent());
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(ActionManager.getInstance().createActionToolbar("TextEditorWithPreview", createViewActionGroup(), true).getComponent(),
                BorderLayout.NORTH);
      panel.add(splitter, BorderLayout.CENTER);
      myComponent = panel;
    }
    return myComponent;
  }

  protected JBSplitter createSplitter() {
    return new JBSplitter();
  }

  protected ActionGroup createViewActionGroup() {
    return new DefaultActionGroup();
  }
}
