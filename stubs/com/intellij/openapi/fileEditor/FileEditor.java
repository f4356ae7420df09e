// Stand-in for the IDE platform's FileEditor: the component that edits a file, disposed when closed.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface FileEditor extends Disposable {
  JComponent getComponent();

  @Override
  default void dispose() {
  }
}
