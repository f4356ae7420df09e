// Stand-in for the C++ front end's Objective-C @interface symbol: a declaration (a forward one, @class, if predeclaration) whose
// definition is the class symbol of the same name.
package com.jetbrains.cidr.lang.symbols.objc

import com.intellij.openapi.project.Project

class OCInterfaceSymbol(name: String, val isPredeclaration: Boolean, private val definition: OCClassSymbol? = null) : OCClassSymbol(name) {
  fun getDefinitionSymbol(project: Project): OCClassSymbol? = definition
}
