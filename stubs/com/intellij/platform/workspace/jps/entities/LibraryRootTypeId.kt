// Stand-in for the IDE platform's LibraryRootTypeId: the kind of a library root.
package com.intellij.platform.workspace.jps.entities

data class LibraryRootTypeId(val name: String) {
  companion object {
    @JvmField val COMPILED = LibraryRootTypeId("CLASSES")
    @JvmField val SOURCES = LibraryRootTypeId("SOURCES")
  }
}
