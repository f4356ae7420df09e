// Stand-in for the IDE platform's OpenFileDescriptor: a place in a file (line and column from 0) to open.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class OpenFileDescriptor(val project: Project, val file: VirtualFile, val line: Int, val column: Int) {
  /**
   * Line and column are ignored here; the platform also moves the caret there.
   */
  fun navigate(requestFocus: Boolean) {
    FileEditorManager.getInstance(project).openFile(file, requestFocus)
  }
}
