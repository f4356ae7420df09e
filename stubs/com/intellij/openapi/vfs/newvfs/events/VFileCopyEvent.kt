// Stand-in for the IDE platform's VFileCopyEvent: file was copied into newParent as newChildName.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileCopyEvent(requestor: Any?, override val file: VirtualFile, val newParent: VirtualFile, val newChildName: String) : VFileEvent(requestor) {
  fun findCreatedFile(): VirtualFile? = newParent.findChild(newChildName)
}
