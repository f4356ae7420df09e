// Stand-in for the C++ front end's OCInclusionContextUtil: a file kept on disk lives long; one held in memory only (a light file) does not.
package com.jetbrains.cidr.lang.preprocessor

import com.intellij.openapi.vfs.VirtualFile

object OCInclusionContextUtil {
  @JvmStatic
  fun isLongLived(file: VirtualFile): Boolean = file.isInLocalFileSystem()
}
