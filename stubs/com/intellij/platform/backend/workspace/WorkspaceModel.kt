// Stand-in for the IDE platform's WorkspaceModel: the project's model of modules, roots and libraries. An update runs on a copy
// of the current snapshot, which then becomes current; the change is published on the project's message bus.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyKey
import com.intellij.platform.workspace.storage.ImmutableEntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.VersionedStorageChange
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager

class WorkspaceModel private constructor(private val project: Project) {
  @Volatile
  var currentSnapshot: ImmutableEntityStorage = ImmutableEntityStorage.empty()
    private set

  fun getVirtualFileUrlManager(): VirtualFileUrlManager = VirtualFileUrlManager()

  /**
   * No write action is needed here, unlike the platform, which requires one.
   */
  fun updateProjectModel(description: String, updater: (MutableEntityStorage) -> Unit) {
    val before: ImmutableEntityStorage
    val after: ImmutableEntityStorage
    synchronized(this) {
      before = currentSnapshot
      val builder = MutableEntityStorage.from(before)
      updater(builder)
      after = builder.toSnapshot()
      currentSnapshot = after
    }
    project.messageBus.syncPublisher(WorkspaceModelTopics.CHANGED).changed(VersionedStorageChange(before, after))
  }

  companion object {
    private val KEY = NotNullLazyKey.createLazyKey<WorkspaceModel, Project>("WorkspaceModel") { WorkspaceModel(it) }

    @JvmStatic
    fun getInstance(project: Project): WorkspaceModel = KEY.getValue(project)
  }
}
