// Stand-in for the IDE platform's OpenFileHyperlinkInfo: a link that opens a place in a file.
package com.intellij.execution.filters

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project

class OpenFileHyperlinkInfo(private val descriptor: OpenFileDescriptor) {
  fun navigate(project: Project) = descriptor.navigate(true)
}
