// Stand-in for the C++ front end's FileSymbolTablesCache: the project's symbol tables; here the tracker of changes outside code blocks and a file's table.
package com.jetbrains.cidr.lang.symbols.symtable

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SimpleModificationTracker
import java.util.WeakHashMap

class FileSymbolTablesCache private constructor() {
  /** Counts the edits that may change a file's symbols (outside function bodies). */
  val outOfBlockModificationTracker = SimpleModificationTracker()

  /** The symbol tables of [file]: one here (the front end keeps one for each context the file is included in). */
  fun allTablesForFile(file: com.intellij.openapi.vfs.VirtualFile): Collection<FileSymbolTable> = listOf(FileSymbolTable(file))

  companion object {
    private val instances = WeakHashMap<Project, FileSymbolTablesCache>()

    @JvmStatic
    fun getInstance(project: Project): FileSymbolTablesCache = synchronized(instances) { instances.getOrPut(project) { FileSymbolTablesCache() } }
  }
}
