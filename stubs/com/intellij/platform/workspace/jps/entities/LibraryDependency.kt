// Stand-in for the IDE platform's LibraryDependency: a library in a module's dependencies.
package com.intellij.platform.workspace.jps.entities

data class LibraryDependency(val library: LibraryId, val exported: Boolean, val scope: DependencyScope) : ModuleDependencyItem
