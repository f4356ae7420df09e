// Stand-in for the IDE platform's ModuleManager: the project's modules, one per module entity of the workspace model.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyKey
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.workspaceModel.ide.legacyBridge.ModuleBridge

class ModuleManager private constructor(private val project: Project) {
  private val bridges = HashMap<String, ModuleBridge>()

  val modules: Array<Module>
    @Synchronized get() = WorkspaceModel.getInstance(project).currentSnapshot.entities(ModuleEntity::class.java)
      .map { bridges.getOrPut(it.name) { ModuleBridge(project, it.symbolicId) } }.toList().toTypedArray()

  fun findModuleByName(name: String): Module? = modules.firstOrNull { it.name == name }

  companion object {
    private val KEY = NotNullLazyKey.createLazyKey<ModuleManager, Project>("ModuleManager") { ModuleManager(it) }

    @JvmStatic
    fun getInstance(project: Project): ModuleManager = KEY.getValue(project)
  }
}
