// Stand-in for the IDE platform's AnalysisScope: the files an analysis covers, here the project's folder.
package com.intellij.analysis

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Processor

class AnalysisScope(val project: Project) {
  /** Gives each file of the scope to [processor] until it returns false. */
  fun accept(processor: Processor<in VirtualFile>): Boolean {
    val root = project.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) } ?: return true
    // Walks every file under basePath, excluded ones too, unlike the platform's project content.
    fun visit(file: VirtualFile): Boolean = if (file.isDirectory) file.children.all { visit(it) } else processor.process(file)
    return visit(root)
  }
}
