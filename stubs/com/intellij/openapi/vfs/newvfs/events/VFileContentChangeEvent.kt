// Stand-in for the IDE platform's VFileContentChangeEvent: a file's content changed (from a save of its document, or not).
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileContentChangeEvent(requestor: Any?, override val file: VirtualFile, override val isFromSave: Boolean) : VFileEvent(requestor)
