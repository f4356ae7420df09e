// Stand-in for the IDE platform's SdkDependency: a named SDK in a module's dependencies.
package com.intellij.platform.workspace.jps.entities

data class SdkDependency(val sdkName: String) : ModuleDependencyItem
