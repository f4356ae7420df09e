// Stand-in for the IDE platform's VFileEvent: a change of the file system, told after it was made.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

abstract class VFileEvent(val requestor: Any?) {
  abstract val file: VirtualFile?
  /** Whether a document was saved to the file. */
  open val isFromSave: Boolean get() = false
}
