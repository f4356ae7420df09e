// Stand-in for the IDE platform's JpsProjectConfigLocation: where the project configuration lives (a .idea directory or an .ipr file).
package com.intellij.platform.workspace.jps

import com.intellij.platform.workspace.storage.url.VirtualFileUrl

sealed class JpsProjectConfigLocation {
  data class DirectoryBased(val projectDir: VirtualFileUrl) : JpsProjectConfigLocation()

  data class FileBased(val iprFile: VirtualFileUrl, val iprFileParent: VirtualFileUrl) : JpsProjectConfigLocation()
}
