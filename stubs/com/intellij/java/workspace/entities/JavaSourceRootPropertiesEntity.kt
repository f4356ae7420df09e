// Stand-in for the IDE platform's JavaSourceRootPropertiesEntity: whether a source folder holds generated sources, and its package prefix.
package com.intellij.java.workspace.entities

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.WorkspaceEntity

class JavaSourceRootPropertiesEntity(val generated: Boolean, val packagePrefix: String, override var entitySource: EntitySource) : WorkspaceEntity {
  override fun copy(): JavaSourceRootPropertiesEntity = JavaSourceRootPropertiesEntity(generated, packagePrefix, entitySource)
}
