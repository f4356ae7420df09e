// Stand-in for the IDE platform's VirtualFile: a file or folder, on the local file system (VirtualFileImpl) or in memory (LightVirtualFile).
package com.intellij.openapi.vfs

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.util.UserDataHolderBase

abstract class VirtualFile : UserDataHolderBase() {
  abstract val name: String
  abstract val path: String
  open val canonicalPath: String? get() = path
  open val isDirectory: Boolean get() = false
  /**
   * This default stays true after deletion; the platform's files turn invalid once deleted.
   */
  open val isValid: Boolean get() = true
  open val parent: VirtualFile? get() = null
  open val children: Array<VirtualFile> get() = emptyArray()
  open val fileType: FileType get() = FileTypeRegistry.getInstance().getFileTypeByFileName(name)
  open val url: String get() = "file://$path"
  val extension: String? get() = name.lastIndexOf('.').let { if (it < 0) null else name.substring(it + 1) }

  var charset: java.nio.charset.Charset = Charsets.UTF_8

  open fun isInLocalFileSystem(): Boolean = false

  /** Makes a file named [name] in this folder. */
  open fun createChildData(requestor: Any?, name: String): VirtualFile = throw java.io.IOException("$path is not a local folder")

  /** Reads the file's state from the disk anew (the host reads it on each use, so there is nothing to refresh). */
  open fun refresh(asynchronous: Boolean, recursive: Boolean) {}

  abstract fun contentsToByteArray(): ByteArray

  fun findChild(name: String): VirtualFile? = children.firstOrNull { it.name == name }

  /** The file at a '/'-separated path below this folder ("." and ".." allowed). */
  fun findFileByRelativePath(relativePath: String): VirtualFile? =
    relativePath.split('/').filter { it.isNotEmpty() && it != "." }
      .fold(this as VirtualFile?) { dir, name -> if (name == "..") dir?.parent else dir?.findChild(name) }

  override fun toString(): String = path

  companion object {
    const val PROP_NAME: String = "name"
  }
}
