// Stand-in for the C++ front end's FileSymbolTablesCache: the project's symbol tables; here only the tracker of changes outside code blocks.
package com.jetbrains.cidr.lang.symbols.symtable

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SimpleModificationTracker
import java.util.WeakHashMap

class FileSymbolTablesCache private constructor() {
  /** Counts the edits that may change a file's symbols (outside function bodies). */
  val outOfBlockModificationTracker = SimpleModificationTracker()

  companion object {
    private val instances = WeakHashMap<Project, FileSymbolTablesCache>()

    @JvmStatic
    fun getInstance(project: Project): FileSymbolTablesCache = synchronized(instances) { instances.getOrPut(project) { FileSymbolTablesCache() } }
  }
}
