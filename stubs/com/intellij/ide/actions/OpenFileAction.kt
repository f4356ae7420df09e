// Stand-in for the IDE platform's OpenFileAction: opens a file in an editor.
package com.intellij.ide.actions

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object OpenFileAction {
  @JvmStatic
  fun openFile(file: VirtualFile, project: Project) {
    FileEditorManager.getInstance(project).openFile(file, true)
  }
}
