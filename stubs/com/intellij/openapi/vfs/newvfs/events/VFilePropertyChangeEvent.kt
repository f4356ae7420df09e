// Stand-in for the IDE platform's VFilePropertyChangeEvent: a property of file (its name, VirtualFile.PROP_NAME) changed from oldValue.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFilePropertyChangeEvent(requestor: Any?, override val file: VirtualFile, val propertyName: String, val oldValue: Any?) : VFileEvent(requestor) {
  /**
   * Null for any property but the name, unlike the platform's event.
   */
  val newValue: Any? get() = if (propertyName == VirtualFile.PROP_NAME) file.name else null
  val oldPath: String
    get() = if (propertyName == VirtualFile.PROP_NAME) file.path.substringBeforeLast('/') + "/" + oldValue else file.path
}
