// Stand-in for the IDE platform's BulkFileListener: told of file-system changes in batches.
package com.intellij.openapi.vfs.newvfs

import com.intellij.openapi.vfs.newvfs.events.VFileEvent

interface BulkFileListener {
  fun after(events: List<VFileEvent>) {}
}
