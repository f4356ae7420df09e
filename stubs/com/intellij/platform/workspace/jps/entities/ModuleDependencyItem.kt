// Stand-in for the IDE platform's ModuleDependencyItem: an entry of a module's dependencies.
package com.intellij.platform.workspace.jps.entities

interface ModuleDependencyItem
