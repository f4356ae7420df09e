// Stand-in for the IDE platform's FileEditorManager: the files a project has open in editors, the last opened selected; opening,
// closing and selecting one is published to the project's FileEditorManagerListener.FILE_EDITOR_MANAGER topic.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyKey
import com.intellij.openapi.vfs.VirtualFile

class FileEditorManager private constructor(private val project: Project) {
  private val files = ArrayList<VirtualFile>()

  val openFiles: Array<VirtualFile> get() = synchronized(files) { files.toTypedArray() }

  val selectedFiles: Array<VirtualFile> get() = synchronized(files) { listOfNotNull(files.lastOrNull()).toTypedArray() }

  /** The editor of the selected file. */
  val selectedEditor: FileEditor?
    get() = selectedFiles.firstOrNull()?.let { selected ->
      object : FileEditor {
        // Each access gives a new editor over an empty panel, where the platform gives the editor
        // already open for the file.
        override fun getComponent(): javax.swing.JComponent = javax.swing.JPanel()

        override fun getFile(): VirtualFile = selected
      }
    }

  /**
   * The focus flag is ignored here, while the platform focuses the editor when it is true.
   */
  fun openFile(file: VirtualFile, focusEditor: Boolean) {
    val selected = selectedFiles.firstOrNull()
    val opened = synchronized(files) { if (file in files) false else files.add(file) }
    if (opened) publisher().fileOpened(this, file)
    if (selected != file) {
      synchronized(files) { files.remove(file); files.add(file) }
      publisher().selectionChanged(FileEditorManagerEvent(this, selected, file))
    }
  }

  fun closeFile(file: VirtualFile) {
    val selected = selectedFiles.firstOrNull()
    if (!synchronized(files) { files.remove(file) }) return
    publisher().fileClosed(this, file)
    if (selected == file) publisher().selectionChanged(FileEditorManagerEvent(this, file, selectedFiles.firstOrNull()))
  }

  private fun publisher() = project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER)

  companion object {
    private val KEY = NotNullLazyKey.createLazyKey<FileEditorManager, Project>("FileEditorManager") { FileEditorManager(it) }

    @JvmStatic
    fun getInstance(project: Project): FileEditorManager = KEY.getValue(project)
  }
}
