// Stand-in for the IDE platform's ModuleTypeManager: gives the default module type.
package com.intellij.openapi.module

class ModuleTypeManager private constructor() {
  val defaultModuleType: ModuleType = ModuleType("GENERAL_MODULE")

  companion object {
    private val instance = ModuleTypeManager()

    @JvmStatic
    fun getInstance(): ModuleTypeManager = instance
  }
}
