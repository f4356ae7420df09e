/*
 * Checks which files count as their own root and which need one looked up. The folder's
 * compilation database compiles only main.c and forces pch.h in with -include. main.c is a root;
 * util.h and the uncompiled orphan.c need a root; pch.h, the module map and an in-memory scratch
 * header do not.
 */
package com.jetbrains.cidr.lang.preprocessor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.cidr.lang.psi.OCFile
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class OCRootUtilTest {
  @get:Rule
  val tmp = TemporaryFolder()

  @Test
  fun `a compiled source is its own root, a header or a source none compiles needs one unless it is the precompiled header`() {
    val dir = tmp.root
    // Contents do not matter, since the checks depend only on names and the compile command.
    for (name in listOf("main.c", "orphan.c", "util.h", "pch.h", "module.modulemap")) File(dir, name).writeText("\n")
    File(dir, "compile_commands.json").writeText("""[{"directory": "$dir", "file": "main.c", "arguments": ["clang", "-include", "pch.h", "-c", "main.c"]}]""")
    val project = Project(dir.path)
    fun file(name: String) = LocalFileSystem.getInstance().findFileByIoFile(File(dir, name))!!

    assertTrue(OCRootUtil.isRoot(OCFile(project, file("main.c"))))
    assertFalse(OCRootUtil.isNeedToFindRoot(file("main.c"), project))
    assertTrue(OCRootUtil.isNeedToFindRoot(OCFile(project, file("util.h"))))
    assertFalse(OCRootUtil.isRoot(OCFile(project, file("orphan.c"))))
    assertTrue(OCRootUtil.isNeedToFindRoot(file("orphan.c"), project))
    assertFalse(OCRootUtil.isNeedToFindRoot(file("pch.h"), project))
    assertFalse(OCRootUtil.isNeedToFindRoot(file("module.modulemap"), project))
    assertFalse(OCRootUtil.isNeedToFindRoot(LightVirtualFile("scratch.h"), project))
  }
}
