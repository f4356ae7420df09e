// Stand-in for the IDE platform's LibraryEntity: a library with its roots and excluded roots.
package com.intellij.platform.workspace.jps.entities

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.WorkspaceEntity

class LibraryEntity(val name: String, val tableId: LibraryTableId, roots: List<LibraryRoot>, override var entitySource: EntitySource) : WorkspaceEntity {
  val roots: MutableList<LibraryRoot> = roots.toMutableList()
  val excludedRoots: MutableList<ExcludeUrlEntity> = mutableListOf()
  val symbolicId: LibraryId get() = LibraryId(name, tableId)

  override fun copy(): LibraryEntity = LibraryEntity(name, tableId, roots, entitySource).also { copy -> excludedRoots.mapTo(copy.excludedRoots) { it.copy() } }
}
