// Stand-in for the IDE platform's LightVirtualFile: a file held in memory, with a name, a file type and its text.
package com.intellij.testFramework

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.UnknownFileType
import com.intellij.openapi.vfs.VirtualFile

open class LightVirtualFile @JvmOverloads constructor(
  override val name: String,
  override val fileType: FileType = UnknownFileType.INSTANCE,
  var content: CharSequence = "",
) : VirtualFile() {
  var isWritable: Boolean = true

  constructor(name: String, content: CharSequence) : this(name, UnknownFileType.INSTANCE, content)

  /** A file of that language's text (its file type stays unknown here). */
  constructor(name: String, language: Language, content: CharSequence) : this(name, UnknownFileType.INSTANCE, content)

  /** An unnamed empty file. */
  constructor() : this("")

  override val path: String get() = "/$name"

  override fun contentsToByteArray(): ByteArray = content.toString().toByteArray()
}
