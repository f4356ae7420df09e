// Stand-in for the IDE platform's persistent VirtualFileImpl: a file or folder of the local file system, read through java.io.
package com.intellij.openapi.vfs.newvfs.impl

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

class VirtualFileImpl(val file: File) : VirtualFile() {
  override val name: String get() = file.name
  override val path: String get() = file.path.replace(File.separatorChar, '/')
  override val canonicalPath: String get() = file.canonicalPath.replace(File.separatorChar, '/')
  override val isDirectory: Boolean get() = file.isDirectory
  /**
   * Follows the disk on each call; the platform's file stays valid until a refresh sees it
   * deleted.
   */
  override val isValid: Boolean get() = file.exists()
  override val parent: VirtualFile? get() = file.absoluteFile.parentFile?.let { LocalFileSystem.getInstance().findFileByIoFile(it) }
  override val children: Array<VirtualFile>
    get() = file.listFiles()?.sortedBy { it.name }?.mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it) }?.toTypedArray() ?: emptyArray()

  override fun isInLocalFileSystem(): Boolean = true

  override fun createChildData(requestor: Any?, name: String): VirtualFile =
    VirtualFileImpl(File(file, name).apply { if (!createNewFile()) throw java.io.IOException("$path/$name exists") })

  /** Whether the disk changed since the file was last read: the host reads it on each use, so never. */
  fun isDirty(): Boolean = false

  override fun contentsToByteArray(): ByteArray = file.readBytes()

  override fun equals(other: Any?): Boolean = other is VirtualFileImpl && other.file.absoluteFile == file.absoluteFile

  override fun hashCode(): Int = file.absoluteFile.hashCode()
}
