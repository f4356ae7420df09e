// Stand-in for the IDE platform's getJpsProjectConfigLocation(): a project opened from a folder keeps its configuration in the folder.
package com.intellij.workspaceModel.ide

import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.jps.JpsProjectConfigLocation
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import java.io.File

fun Project.getJpsProjectConfigLocation(): JpsProjectConfigLocation? =
  basePath?.let { JpsProjectConfigLocation.DirectoryBased(VirtualFileUrl(File(it).toURI().toString().trimEnd('/').replaceFirst("file:/", "file:///"))) }
