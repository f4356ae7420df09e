// Stand-in for the IDE platform's ExcludeUrlEntity: an excluded URL of a content root or library.
package com.intellij.platform.workspace.jps.entities

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

class ExcludeUrlEntity(val url: VirtualFileUrl, override var entitySource: EntitySource) : WorkspaceEntity {
  override fun copy(): ExcludeUrlEntity = ExcludeUrlEntity(url, entitySource)
}
