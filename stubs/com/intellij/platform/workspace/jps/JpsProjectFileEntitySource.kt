// Stand-in for the IDE platform's JpsProjectFileEntitySource: entities stored in a file of the project configuration directory.
package com.intellij.platform.workspace.jps

import com.intellij.platform.workspace.storage.url.VirtualFileUrl

sealed class JpsProjectFileEntitySource : JpsFileEntitySource() {
  data class FileInDirectory(val directory: VirtualFileUrl, val projectLocation: JpsProjectConfigLocation) : JpsProjectFileEntitySource()
}
