/*
 * Opens a file in a new editor with clangd forced on, starting the service if needed, and tells
 * the service about the open. It blocks until the file's first parse exists and that parse's
 * diagnostics have arrived, waiting up to 60 seconds for the diagnostics, so callers see a fully
 * parsed file.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdLanguageService
import java.util.concurrent.TimeUnit

/** Opens [file] in an editor with clangd on, as after a user opened it: its first parse is done. */
fun openParsed(project: Project, file: VirtualFile): Editor {
  ClangUtils.forceClangdOn(project)
  val service = ClangLanguageServiceProvider.getOrStart(project) as ClangdLanguageService
  val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project)
  service.notifyDocumentOpened(file, EditorOpenRequestId(editor))
  // This loop has no deadline: it waits as long as no parse of the file appears.
  while (service.getParsed(file) == null) Thread.sleep(50)
  service.getParsed(file)!!.diagnostics.get(60, TimeUnit.SECONDS)
  return editor
}
