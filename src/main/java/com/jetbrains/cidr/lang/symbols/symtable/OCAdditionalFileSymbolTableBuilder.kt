/*
 * Lets plugins registered under an extension point add extra symbol tables for a file. The static
 * entry reads every table cached for the file from the project's FileSymbolTablesCache, then
 * passes that collection to each registered builder in extension-list order.
 */
package com.jetbrains.cidr.lang.symbols.symtable

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * [OCAdditionalFileSymbolTableBuilder] is an extension point
 * for plugins which need to add extra symbol tables for a file
 */
public abstract class OCAdditionalFileSymbolTableBuilder {
  protected abstract fun buildAdditionalTables(
    project: Project,
    file: VirtualFile,
    tables: Collection<FileSymbolTable>
  )

  public companion object {
    private val EP_NAME =
      ExtensionPointName<OCAdditionalFileSymbolTableBuilder>("cidr.lang.ocAdditionalFileSymbolTableBuilder")

    @JvmStatic
    fun buildAllAdditionalTables(project: Project, file: VirtualFile) {
      // Looked up once, so every builder receives the same collection.
      val tables = FileSymbolTablesCache.getInstance(project).allTablesForFile(file)
      for (each in EP_NAME.extensionList) {
        each.buildAdditionalTables(project, file, tables)
      }
    }
  }
}
