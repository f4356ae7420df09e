/*
 * Checks how C/C++ workspace roots reach the platform's workspace model. A CidrWorkspace, built
 * directly or by OCWorkspace from a compilation database, produces one module named after the
 * project folder when initialized. That module gets a content root with source, generated and
 * excluded roots, and a Header Search Paths library it depends on after its own sources. The
 * database tests rely on the temporary folder being the base path where OCWorkspace looks for its
 * database.
 */
package com.jetbrains.cidr.workspaceModelBridge

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.jps.JpsProjectFileEntitySource
import com.intellij.platform.workspace.jps.entities.ContentRootEntity
import com.intellij.platform.workspace.jps.entities.DependencyScope
import com.intellij.platform.workspace.jps.entities.InheritedSdkDependency
import com.intellij.platform.workspace.jps.entities.LibraryDependency
import com.intellij.platform.workspace.jps.entities.LibraryEntity
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleSourceDependency
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.workspaceModel.ide.getJpsProjectConfigLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

class OCWorkspaceModelRootsSynchronizerTest {
  /**
   * JUnit creates a new instance for each test method, so every test gets a new folder and
   * project.
   */
  private val dir = Files.createTempDirectory("proj").toFile()
  private val project = Project(dir.path)

  private fun url(file: File) = "file://" + file.absolutePath

  @Test
  fun `an initialized workspace's roots go into the module the synchronizer creates, once however often they are applied`() {
    val workspace = CidrWorkspace(project, listOf(dir), listOf(File(dir, "src"), File(dir, "gen")), generatedRoots = listOf(File(dir, "gen")),
                                  excludedRoots = listOf(File(dir, "build")), libraryRoots = listOf(File("/usr/include")))
    workspace.initialize()
    // A second initialize must not add another module, content root or library; the single() calls
    // below check that.
    workspace.initialize()

    val snapshot = WorkspaceModel.getInstance(project).currentSnapshot
    val module = snapshot.entities(ModuleEntity::class.java).single()
    assertEquals(dir.name, module.name)
    assertTrue(module.entitySource is OCImportedModuleEntitySource)
    assertEquals(listOf(dir.name), ModuleManager.getInstance(project).modules.map { it.name })

    val contentRoot = snapshot.entities(ContentRootEntity::class.java).single()
    assertEquals(url(dir), contentRoot.url.url)
    // Source roots keep the given order, and only the one also listed as generated is marked
    // generated.
    assertEquals(listOf(url(File(dir, "src")) to false, url(File(dir, "gen")) to true),
                 contentRoot.sourceRoots.map { it.url.url to it.javaSourceRoots.single().generated })
    assertEquals(listOf(url(File(dir, "build"))), contentRoot.excludedUrls.map { it.url.url })

    val library = snapshot.entities(LibraryEntity::class.java).single()
    assertEquals("Header Search Paths", library.name)
    assertEquals(setOf("file:///usr/include"), library.roots.map { it.url.url }.toSet())
    // The module depends on its own sources first, then on the header library in compile scope.
    assertEquals(listOf(ModuleSourceDependency, LibraryDependency(library.symbolicId, false, DependencyScope.COMPILE)),
                 module.dependencies)
  }

  @Test
  fun `reading the compilation database loads it as a workspace, header folders outside the project folder library roots`() {
    val outside = Files.createTempDirectory("inc").toFile()
    // -Iinc resolves to dir/inc, inside the project folder, so it is not a library root. The roots
    // are the outside folder and /usr/include, which comes from the compiler's own search list and
    // needs clang++ on PATH.
    File(dir, "compile_commands.json").writeText("""[{"directory": "$dir", "file": "a.cpp", "command": "clang++ -I$outside -Iinc -c a.cpp"}]""")
    OCWorkspace.getInstance(project)

    val snapshot = WorkspaceModel.getInstance(project).currentSnapshot
    assertEquals(listOf(url(dir)), snapshot.entities(ContentRootEntity::class.java).map { it.url.url }.toList())
    val roots = snapshot.entities(LibraryEntity::class.java).single().roots.map { it.url.url }.toSet()
    assertTrue(roots.toString(), url(outside) in roots && "file:///usr/include" in roots && url(File(dir, "inc")) !in roots)
  }

  @Test
  fun `in an untrusted project the database's compiler is not run for its header folders`() {
    File(dir, "compile_commands.json").writeText("""[{"directory": "$dir", "file": "a.cpp", "command": "clang++ -c a.cpp"}]""")
    // Set before getInstance because the database is read while the service is created, and
    // cleared in finally so later tests are unaffected.
    System.setProperty("idea.trust.projects", "false")
    try {
      OCWorkspace.getInstance(project)
    }
    finally {
      System.clearProperty("idea.trust.projects")
    }
    // With no -I switches and the compiler not asked, the library is still created but has no
    // roots.
    assertEquals(listOf<String>(), WorkspaceModel.getInstance(project).currentSnapshot.entities(LibraryEntity::class.java).single().roots.map { it.url.url })
  }

  @Test
  fun `a module loaded from the project's iml file is taken over with its SDK`() {
    val source = JpsProjectFileEntitySource.FileInDirectory(VirtualFileUrl(url(File(dir, ".idea"))), project.getJpsProjectConfigLocation()!!)
    WorkspaceModel.getInstance(project).updateProjectModel("load iml") {
      it.addEntity(ModuleEntity("app", listOf(ModuleSourceDependency, InheritedSdkDependency), source))
    }
    CidrWorkspace(project, listOf(dir), listOf(dir)).initialize()

    val module = WorkspaceModel.getInstance(project).currentSnapshot.entities(ModuleEntity::class.java).single()
    assertEquals("app", module.name)
    // The module keeps its name, type and first two dependencies, while its entity source becomes
    // an OCImportedModuleEntitySource wrapping the iml source.
    assertEquals(OCImportedModuleEntitySource(source), module.entitySource)
    assertEquals("GENERAL_MODULE", module.type)
    assertEquals(listOf(ModuleSourceDependency, InheritedSdkDependency), module.dependencies.take(2))
    assertEquals(listOf(url(dir)), module.contentRoots.single().sourceRoots.map { it.url.url })
  }
}
