// Stand-in for the IDE platform's ModuleEntity: a module with its type, dependencies and content roots.
package com.intellij.platform.workspace.jps.entities

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.WorkspaceEntity

class ModuleEntity(val name: String, dependencies: List<ModuleDependencyItem>, override var entitySource: EntitySource,
                   init: (ModuleEntity.() -> Unit)? = null) : WorkspaceEntity {
  var type: String? = null
  val dependencies: MutableList<ModuleDependencyItem> = dependencies.toMutableList()
  val contentRoots: MutableList<ContentRootEntity> = mutableListOf()
  val symbolicId: ModuleId get() = ModuleId(name)

  init {
    init?.invoke(this)
  }

  override val children: List<WorkspaceEntity> get() = contentRoots

  override fun copy(): ModuleEntity = ModuleEntity(name, dependencies, entitySource).also { copy ->
    copy.type = type
    contentRoots.mapTo(copy.contentRoots) { it.copy() }
  }
}
