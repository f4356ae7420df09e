// Stand-in for the C++ front end's ExternalResolveUtils: the code element an outside resolver's answer stands for: the token at
// its line and column of its file.
package com.jetbrains.cidr.lang.daemon.clang

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.psi.OCExternalResolver
import com.jetbrains.cidr.lang.psi.OCFile

object ExternalResolveUtils {
  @JvmStatic
  fun toPsi(project: Project, resolved: OCExternalResolver.Resolved, requestFileUrl: String): PsiElement? {
    val file = LocalFileSystem.getInstance().findFileByPath(resolved.file.path) ?: return null
    val lines = String(file.contentsToByteArray()).split('\n')
    if (resolved.line >= lines.size) return null
    val offset = lines.take(resolved.line).sumOf { it.length + 1 } + resolved.column
    return OCFile(project, file).findElementAt(offset)
  }
}
