// Stand-in for the IDE platform's FileEditor: the component that edits a file, disposed when closed.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public interface FileEditor extends Disposable {
  JComponent getComponent();

  /** The file edited. */
  default VirtualFile getFile() {
    return null;
  }

  @Override
  default void dispose() {
  }
}
