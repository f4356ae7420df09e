// Stand-in for the C++ front end's OCSymbolTablesBuildingActivity: guards when files may be parsed (always here: nothing indexes in the background).
package com.jetbrains.cidr.lang.symbols.symtable

import com.intellij.openapi.project.Project

class OCSymbolTablesBuildingActivity private constructor() {
  fun assertParsingAndSymbolBuildingAllowed() {}

  companion object {
    private val instance = OCSymbolTablesBuildingActivity()

    @JvmStatic
    fun getInstance(project: Project): OCSymbolTablesBuildingActivity = instance
  }
}
