// Stand-in for the C++ front end's symbols (OCSymbol, OCResolveContext, OCVisibility): a named declaration with the visibility it was declared with.
package com.jetbrains.cidr.lang.symbols

import com.intellij.openapi.project.Project

open class OCSymbol(val name: String, val declaredVisibility: OCVisibility? = null)

class OCResolveContext

enum class OCVisibility {
  PUBLIC, PROTECTED, PRIVATE;

  companion object {
    @JvmStatic
    fun getDeclaredVisibility(symbol: OCSymbol?, project: Project): OCVisibility? = symbol?.declaredVisibility
  }
}
