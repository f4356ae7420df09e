// Stand-in for the IDE platform's WorkspaceEntity: an entity of the workspace model, with its source. copy() gives the entity
// with copies of its children, for a storage of its own.
package com.intellij.platform.workspace.storage

interface WorkspaceEntity {
  var entitySource: EntitySource

  fun copy(): WorkspaceEntity

  /** The entity's children (content roots of a module, source roots of a content root...). */
  val children: List<WorkspaceEntity> get() = emptyList()
}
