// Stand-in for the C++ front end's OCFragmentVirtualFile: the in-memory file of a code fragment standing at an offset of its
// parent file.
package com.jetbrains.cidr.lang.psi

import com.intellij.openapi.vfs.VirtualFile

class OCFragmentVirtualFile(override val name: String, private val text: String, override val parent: VirtualFile, val parentOffset: Int) :
  VirtualFile() {
  override val path: String get() = parent.path + "/" + name
  val parentFileContent: CharSequence get() = String(parent.contentsToByteArray())

  override fun contentsToByteArray(): ByteArray = text.toByteArray()
}
