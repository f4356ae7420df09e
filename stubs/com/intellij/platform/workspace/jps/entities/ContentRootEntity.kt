// Stand-in for the IDE platform's ContentRootEntity: a content root of a module, with its source folders and excluded URLs.
package com.intellij.platform.workspace.jps.entities

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

class ContentRootEntity(val url: VirtualFileUrl, override var entitySource: EntitySource) : WorkspaceEntity {
  val sourceRoots: MutableList<SourceRootEntity> = mutableListOf()
  val excludedUrls: MutableList<ExcludeUrlEntity> = mutableListOf()

  override val children: List<WorkspaceEntity> get() = sourceRoots + excludedUrls

  override fun copy(): ContentRootEntity = ContentRootEntity(url, entitySource).also { copy ->
    sourceRoots.mapTo(copy.sourceRoots) { it.copy() }
    excludedUrls.mapTo(copy.excludedUrls) { it.copy() }
  }
}
