// Stand-in for the IDE platform's FileEditorManagerListener: told of the files opened and closed in editors and of the selected one changing.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic

interface FileEditorManagerListener {
  fun fileOpened(source: FileEditorManager, file: VirtualFile) {}

  fun fileClosed(source: FileEditorManager, file: VirtualFile) {}

  fun selectionChanged(event: FileEditorManagerEvent) {}

  companion object {
    @JvmField
    val FILE_EDITOR_MANAGER: Topic<FileEditorManagerListener> = Topic("file editor", FileEditorManagerListener::class.java)
  }
}
