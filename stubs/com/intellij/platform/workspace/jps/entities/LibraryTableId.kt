// Stand-in for the IDE platform's LibraryTableId: the table a library belongs to (here a module's own libraries).
package com.intellij.platform.workspace.jps.entities

sealed class LibraryTableId {
  data class ModuleLibraryTableId(val moduleId: ModuleId) : LibraryTableId()
}
