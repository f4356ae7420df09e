// Stand-in for the IDE platform's VFileMoveEvent: file was moved here from oldPath.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.impl.VirtualFileImpl

class VFileMoveEvent(requestor: Any?, override val file: VirtualFile, val oldPath: String) : VFileEvent(requestor) {
  val oldParent: VirtualFile get() = VirtualFileImpl(java.io.File(oldPath).parentFile)
}
