package com.jetbrains.cidr.lang.daemon.clang.clangd.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProcess
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.cidr.lang.daemon.clang.clangd.openParsed
import com.jetbrains.cidr.lang.psi.OCFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

class ClangdCodeCompletionProviderTest {
  private val dir: File = Files.createTempDirectory("clangd").toFile()
  private val project = Project(dir.path)

  @After
  fun tearDown() {
    project.dispose()
    dir.deleteRecursively()
  }

  @Test
  fun `completion after s dot lists the struct's members from clangd`() {
    val text = "struct S { int bar; void baz(int x); };\nvoid f() { S s; s. }\n"
    File(dir, "a.cpp").writeText(text)
    File(dir, "compile_commands.json").writeText("""[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -c a.cpp"}]""")
    val vf = LocalFileSystem.getInstance().findFileByPath(File(dir, "a.cpp").path)!!
    // as after a user opened the file: its first parse is done (before, clangd would only complete the words of the text)
    val editor = openParsed(project, vf)
    // Just past the dot of "s. " and before the space, so the caret sits where a member name would
    // be typed.
    val offset = text.indexOf("s. ") + 2
    editor.caretModel.moveToOffset(offset)
    val file = OCFile(project, vf)
    // An explicit completion, not an autopopup one.
    val process = object : CompletionProcess {
      override fun isAutopopupCompletion() = false
    }
    val parameters = CompletionParameters(file.findElement(TextRange(offset, offset)), file, CompletionType.BASIC, offset, 1, editor, process)
    // An empty prefix keeps every item clangd returns, none filtered by typed text.
    val result = CompletionResultSet("")

    // as the IDE completes: the registered contributors, the C/C++ one handing the completion to clangd's registered provider
    CompletionContributor.forParameters(parameters).forEach { it.fillCompletionVariants(parameters, result) }

    val members = result.elements.associateBy { it.lookupString }
    assertTrue(members.keys.toString(), members.keys.containsAll(listOf("bar", "baz")))
    // the fields packed into the label came back decoded: the signature as tail text, the type as type text
    val baz = LookupElementPresentation().also { members.getValue("baz").renderElement(it) }
    assertEquals(listOf("baz", "(int x)", "void"), listOf(baz.itemText, baz.tailText, baz.typeText))

    // choosing bar (an item with no additional edits) puts its text at the caret
    members.getValue("bar").handleInsert(InsertionContext(editor, file, offset, offset, '\n'))
    // The inserted text lands before the space that followed the dot.
    assertEquals("void f() { S s; s.bar }", editor.document.text.lines()[1])
  }
}
