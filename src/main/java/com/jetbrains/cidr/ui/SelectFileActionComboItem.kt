/*
 * Combo box entry that, when selected, opens a file chooser starting at the combo's last selected
 * file and passes the chosen file back into the combo model.
 */
package com.jetbrains.cidr.ui

import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import org.jetbrains.annotations.Nls
import java.io.File

class SelectFileActionComboItem(private val fileChooserDescriptor: FileChooserDescriptor,
                                private val project: Project? = null,
                                @Nls(capitalization = Nls.Capitalization.Title) itemText: String) : BaseActionComboItem(itemText) {
  override fun onSelected(comboBox: ActionItemsComboBox<*>) {
    val lastSelectedItem = comboBox.lastSelectedItem
    // The chooser only gets a starting point when the last selection is a File that the local file
    // system finds; otherwise toSelect is null.
    val toSelect = (lastSelectedItem as? File)?.let {
      LocalFileSystem.getInstance().findFileByIoFile(
        it)
    }
    FileChooser.chooseFiles(fileChooserDescriptor, project, comboBox, toSelect) { files ->
      val selectedVirtualFile = files.first()
      // The chosen virtual file's path becomes a java.io.File, the form the combo model is updated
      // with.
      val file = selectedVirtualFile?.let { File(it.path) }
      comboBox.updateComboModel(file)
    }
  }

}
