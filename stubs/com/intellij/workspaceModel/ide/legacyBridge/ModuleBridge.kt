// Stand-in for the IDE platform's ModuleBridge: the Module of a module entity of the workspace model.
package com.intellij.workspaceModel.ide.legacyBridge

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.jps.entities.ModuleId

class ModuleBridge(override val project: Project, val moduleEntityId: ModuleId) : UserDataHolderBase(), Module {
  override val name: String get() = moduleEntityId.name
  override val moduleTypeName: String? get() = WorkspaceModel.getInstance(project).currentSnapshot.resolve(moduleEntityId)?.type

  override fun toString(): String = "Module: '$name'"
}
