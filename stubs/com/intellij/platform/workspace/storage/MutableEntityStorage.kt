// Stand-in for the IDE platform's MutableEntityStorage: a changeable copy of a snapshot. replaceBySource replaces this storage's
// top-level entities (with their children) whose source the filter accepts by those of another storage.
package com.intellij.platform.workspace.storage

class MutableEntityStorage private constructor(entities: List<WorkspaceEntity>) : EntityStorage(entities.map { it.copy() }.toMutableList()) {
  fun <T : WorkspaceEntity> addEntity(entity: T): T = entity.also { topLevel.add(it) }

  fun removeEntity(entity: WorkspaceEntity) {
    // Only top-level entities are removed here; the platform removes any entity, with its
    // children.
    topLevel.remove(entity)
  }

  fun replaceBySource(sourceFilter: (EntitySource) -> Boolean, replaceWith: EntityStorage) {
    topLevel.removeAll { sourceFilter(it.entitySource) }
    topLevel.addAll(replaceWith.topLevel.filter { sourceFilter(it.entitySource) }.map { it.copy() })
  }

  fun toSnapshot(): ImmutableEntityStorage = ImmutableEntityStorage(topLevel.map { it.copy() })

  companion object {
    @JvmStatic
    fun from(storage: EntityStorage): MutableEntityStorage = MutableEntityStorage(storage.topLevel)
  }
}
