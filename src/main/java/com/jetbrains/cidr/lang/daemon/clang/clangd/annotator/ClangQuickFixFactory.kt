package com.jetbrains.cidr.lang.daemon.clang.clangd.annotator

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.rml.dfa.atttributes.Location
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter
import com.jetbrains.cidr.lang.psi.OCFile
import java.io.File
import java.net.URI

/** The element at [location] of its file and the file; none if the file is gone or no C/C++ file. */
fun locatePsiElementPair(location: Location, project: Project): Pair<PsiElement?, PsiFile?> {
  // Files that are not found, or that are not OCFile, give (null, null).
  val file = LocalFileSystem.getInstance().findFileByPath(location.filePath)?.let { PsiManager.getInstance(project).findFile(it) } as? OCFile
             ?: return Pair(null, null)
  return Pair(file.findElement(TextRange(location.offset1, location.offset2)), file)
}

/** The element at [location] ("<path or file URI>:<start offset>-<end offset>", a place as the DFA tuples name it); none if it is in no C/C++ file. */
fun locatePsiElement(location: String, project: Project, urlConverter: ClangUrlConverter): PsiElement? {
  // The greedy path group takes everything before the last ":digits-digits". For example
  // "C:\p\a.cpp:10-20" gives path "C:\p\a.cpp", start 10, end 20. Text that does not match gives
  // null.
  val (path, start, end) = Regex("(.+):(\\d+)-(\\d+)").matchEntire(location)?.destructured ?: return null
  // File URIs become plain paths first. Only then is the path mapped from its WSL form.
  val filePath = urlConverter.fromWslPath(if (path.startsWith("file:")) File(URI(path)).path else path)
  // Offsets too large for Int make toInt throw.
  return locatePsiElementPair(Location(filePath, start.toInt(), end.toInt(), 0, 0, 0), project).first
}
