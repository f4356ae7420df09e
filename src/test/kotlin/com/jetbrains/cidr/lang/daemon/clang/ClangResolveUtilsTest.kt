package com.jetbrains.cidr.lang.daemon.clang

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.EditorOpenRequestId
import com.jetbrains.cidr.lang.psi.OCFile
import com.jetbrains.cidr.lang.psi.impl.OCReferenceElementImpl
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol
import com.jetbrains.cidr.lang.types.OCType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

class ClangResolveUtilsTest {
  private val dir: File = Files.createTempDirectory("clangd").toFile()
  private val project = Project(dir.path)

  @After
  fun tearDown() {
    project.dispose()
    dir.deleteRecursively()
  }

  @Test
  fun `go to definition of a call lands on the function`() {
    val text = "int add(int a, int b) { return a + b; }\nint main() { return add(1, 2); }\n"
    File(dir, "a.cpp").writeText(text)
    File(dir, "compile_commands.json").writeText("""[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -c a.cpp"}]""")
    ClangUtils.forceClangdOn(project)
    val vf = LocalFileSystem.getInstance().findFileByPath(File(dir, "a.cpp").path)!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(vf)!!, project)
    ClangLanguageServiceProvider.getOrStart(project)!!.notifyDocumentOpened(vf, EditorOpenRequestId(editor))
    val file = PsiManager.getInstance(project).findFile(vf) as OCFile
    val call = text.indexOf("add(1")

    val symbol = ClangResolveUtils.findTargetSymbolViaClang(OCReferenceElementImpl(file, TextRange(call, call + 3), "add", "add", OCType()))

    assertTrue(symbol.toString(), symbol is OCFunctionSymbol)
    assertEquals("add", symbol!!.name)
  }
}
