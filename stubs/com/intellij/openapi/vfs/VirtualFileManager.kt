// Stand-in for the IDE platform's VirtualFileManager: the topic on which file-system changes are published.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.util.messages.Topic

abstract class VirtualFileManager {
  companion object {
    @JvmField
    val VFS_CHANGES = Topic("VFS changes", BulkFileListener::class.java)
  }
}
