// Stand-in for the IDE platform's ModuleId: a module's symbolic id, its name.
package com.intellij.platform.workspace.jps.entities

data class ModuleId(val name: String)
