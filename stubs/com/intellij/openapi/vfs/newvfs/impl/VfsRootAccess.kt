// Stand-in for the IDE platform's VfsRootAccess: the roots tests may reach, allowed until the disposable goes.
package com.intellij.openapi.vfs.newvfs.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

object VfsRootAccess {
  private val allowed = CopyOnWriteArrayList<String>()

  @JvmStatic
  fun allowRootAccess(disposable: Disposable, vararg roots: String) {
    allowed.addAll(roots)
    Disposer.register(disposable) { roots.forEach { allowed.remove(it) } }
  }

  @JvmStatic
  fun isAllowed(path: String): Boolean = allowed.any { path.startsWith(it) }
}
