// Stand-in for the IDE platform's EntityStorage: the entities of the workspace model, found by class, source or module id.
package com.intellij.platform.workspace.storage

import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleId

abstract class EntityStorage internal constructor(internal val topLevel: MutableList<WorkspaceEntity>) {
  private fun all(): Sequence<WorkspaceEntity> {
    fun walk(entity: WorkspaceEntity): Sequence<WorkspaceEntity> = sequenceOf(entity) + entity.children.asSequence().flatMap { walk(it) }
    return topLevel.toList().asSequence().flatMap { walk(it) }
  }

  fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E> = all().filterIsInstance(entityClass)

  fun entitiesBySource(sourceFilter: (EntitySource) -> Boolean): Sequence<WorkspaceEntity> = all().filter { sourceFilter(it.entitySource) }

  fun resolve(id: ModuleId): ModuleEntity? = entities(ModuleEntity::class.java).firstOrNull { it.symbolicId == id }
}
