// Stand-in for the IDE platform's ScratchUtil: scratch files live in the IDE's own scratches folder, which the host does not have.
package com.intellij.ide.scratch

import com.intellij.openapi.vfs.VirtualFile

object ScratchUtil {
  @JvmStatic
  fun isScratch(file: VirtualFile): Boolean = false
}
