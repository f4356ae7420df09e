// Stand-in for the IDE platform's LibraryId: a library's symbolic id.
package com.intellij.platform.workspace.jps.entities

data class LibraryId(val name: String, val tableId: LibraryTableId)
