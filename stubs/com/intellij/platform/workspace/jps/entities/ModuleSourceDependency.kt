// Stand-in for the IDE platform's ModuleSourceDependency: the module's own sources in its dependencies.
package com.intellij.platform.workspace.jps.entities

object ModuleSourceDependency : ModuleDependencyItem
