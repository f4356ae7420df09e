// Stand-in for the IDE platform's ImmutableEntityStorage: a snapshot of the workspace model.
package com.intellij.platform.workspace.storage

class ImmutableEntityStorage internal constructor(entities: List<WorkspaceEntity>) : EntityStorage(entities.toMutableList()) {
  companion object {
    @JvmStatic
    fun empty(): ImmutableEntityStorage = ImmutableEntityStorage(emptyList())
  }
}
