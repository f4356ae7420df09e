// Stand-in for the IDE platform's SourceRootEntity: a source folder of a content root, with its root type and Java properties.
package com.intellij.platform.workspace.jps.entities

import com.intellij.java.workspace.entities.JavaSourceRootPropertiesEntity
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

class SourceRootEntity(val url: VirtualFileUrl, val rootTypeId: String, override var entitySource: EntitySource) : WorkspaceEntity {
  val javaSourceRoots: MutableList<JavaSourceRootPropertiesEntity> = mutableListOf()

  override val children: List<WorkspaceEntity> get() = javaSourceRoots

  override fun copy(): SourceRootEntity =
    SourceRootEntity(url, rootTypeId, entitySource).also { copy -> javaSourceRoots.mapTo(copy.javaSourceRoots) { it.copy() } }
}
