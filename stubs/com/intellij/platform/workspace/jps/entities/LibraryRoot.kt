// Stand-in for the IDE platform's LibraryRoot: a root of a library, with its kind.
package com.intellij.platform.workspace.jps.entities

import com.intellij.platform.workspace.storage.url.VirtualFileUrl

data class LibraryRoot(val url: VirtualFileUrl, val type: LibraryRootTypeId)
