// Stand-in for the IDE platform's VFileCreateEvent: a file or folder named childName was created in parent.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileCreateEvent(requestor: Any?, val parent: VirtualFile, val childName: String) : VFileEvent(requestor) {
  override val file: VirtualFile? get() = parent.findChild(childName)
}
