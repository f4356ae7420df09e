// Stand-in for the IDE platform's InheritedSdkDependency: the project SDK in a module's dependencies.
package com.intellij.platform.workspace.jps.entities

object InheritedSdkDependency : ModuleDependencyItem
