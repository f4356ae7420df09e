// Stand-in for the IDE platform's ModuleRootManager: the roots side of a module.
package com.intellij.openapi.roots

import com.intellij.openapi.module.Module

class ModuleRootManager private constructor(val module: Module) {
  companion object {
    @JvmStatic
    fun getInstance(module: Module): ModuleRootManager = ModuleRootManager(module)
  }
}
