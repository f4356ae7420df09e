// Stand-in for the IDE platform's VFileDeleteEvent: a file or folder was deleted.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileDeleteEvent(requestor: Any?, override val file: VirtualFile) : VFileEvent(requestor)
