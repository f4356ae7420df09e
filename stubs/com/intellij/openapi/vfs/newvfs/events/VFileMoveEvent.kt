// Stand-in for the IDE platform's VFileMoveEvent: file was moved here from oldPath.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileMoveEvent(requestor: Any?, override val file: VirtualFile, val oldPath: String) : VFileEvent(requestor)
