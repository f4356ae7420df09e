// Stand-in for the IDE platform's FileTypeRegistry: tells a file's type.
package com.intellij.openapi.fileTypes

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VirtualFile

class FileTypeRegistry private constructor() {
  // the file types registered in the plug-ins, by the extensions they claim
  private val byExtension: Map<String, FileType> by lazy {
    ApplicationManager.getApplication().plugins.flatMap { it.fileTypes }.flatMap { (className, field, extensions) ->
      val type = Class.forName(className).getField(field).get(null) as FileType
      extensions.map { it to type }
    }.toMap()
  }

  /**
   * Goes by extension only; the platform also matches exact file names and masks.
   */
  fun getFileTypeByFileName(name: String): FileType = byExtension[name.substringAfterLast('.', "")] ?: UnknownFileType.INSTANCE

  fun isFileOfType(file: VirtualFile, type: FileType): Boolean = file.fileType == type

  companion object {
    private val instance = FileTypeRegistry()

    @JvmStatic
    fun getInstance(): FileTypeRegistry = instance
  }
}
