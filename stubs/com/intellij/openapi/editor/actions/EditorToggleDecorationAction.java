// Stand-in for the IDE platform's EditorToggleDecorationAction: a toggle of an editor decoration, updated on the EDT.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.ToggleAction;

public abstract class EditorToggleDecorationAction extends ToggleAction {
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }
}
