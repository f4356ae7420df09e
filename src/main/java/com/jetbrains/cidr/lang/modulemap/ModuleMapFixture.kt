/*
 * Builds module map files in the editor or on disk, and checks what the module map resolver finds
 * in them. Each assertion method adds a temporary resolve configuration whose header search paths
 * point at the test files. It then runs the walker or the manager's cache against that
 * configuration and removes it in a finally block. The VirtualFile extension helpers create files
 * directly without opening a write action of their own, and they nest to build directory trees for
 * the framework and directory lookups.
 */
package com.jetbrains.cidr.lang.modulemap

import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.UsefulTestCase.*
import com.jetbrains.cidr.CidrCodeInsightFixture
import com.jetbrains.cidr.CidrProjectFixture
import com.jetbrains.cidr.CidrTestDataFixture
import com.jetbrains.cidr.lang.modulemap.psi.ModuleMapFile
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapWalker
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMap
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName.Companion.asQualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath
import com.jetbrains.cidr.lang.workspace.headerRoots.IncludedHeadersRoot
import com.jetbrains.cidr.lang.workspace.headerRoots.RealFramework
import org.intellij.lang.annotations.Language
import java.io.File

/**
 * Provides basic project-independent tests assertions and utility methods for module map testing.
 */
class ModuleMapFixture(private val myTestDataFixture: CidrTestDataFixture,
                       private val myProjectFixture: CidrProjectFixture<*>,
                       private val myCodeInsightFixture: CidrCodeInsightFixture?) {
  /**
   * Evaluated lazily, so the project fixture is queried at first use rather than when this fixture
   * is constructed.
   */
  private val project by lazy { myProjectFixture.project }

  fun configureModuleMap(@Language("ModuleMap") text: String): ModuleMapFile {
    // Throws if no code insight fixture was passed in; the cast relies on the .modulemap file name
    // making the file parse as a ModuleMapFile.
    return myCodeInsightFixture!!.configureByText(text, "module.modulemap") as ModuleMapFile
  }

  fun assertWalk(@Language("ModuleMap") moduleMapText: String,
                 moduleName: QualifiedName,
                 visitedModules: Set<String>,
                 nonVisitedModules: Set<String> = setOf(),
                 filesContent: Map<String, String> = mapOf(),
                 recursive: Boolean = true,
                 visitInferred: Boolean = true,
                 visitExportedModules: Boolean = true,
                 replaceDependenciesWithTopLevel: Boolean = false) {


    // Each filesContent key is used as a single child name directly under the temp directory, next
    // to module.modulemap.
    val fileRoot = WriteAction.compute<VirtualFile, Throwable> {
      val tempDir = myTestDataFixture.createTempDir()
      tempDir.createChildData(tempDir, "module.modulemap").setBinaryContent(moduleMapText.toByteArray())
      for ((filePath, value) in filesContent) {
        val fileName = tempDir.createChildData(tempDir, filePath)
        fileName.setBinaryContent(value.toByteArray())
      }
      tempDir
    }



    // Registering the temp directory as a system header search path is what lets the walker find
    // module.modulemap there.
    val configuration = myProjectFixture.addResolveConfiguration("Modules") {
      defaultCompilerSettings.headersSearchPaths =
        listOf(HeadersSearchPath(fileRoot.path, true, HeadersSearchPath.Kind.SYSTEM))
    }

    try {
      val processedModules = mutableSetOf<QualifiedName>()
      ModuleMapWalker(configuration, recursive, visitInferred, visitExportedModules,
                      replaceDependenciesWithTopLevel)
      {
        val name = it.moduleName
        // Set.add returns false on a repeat, so the assertion fails the moment the walker reports
        // the same module name a second time.
        val isModuleFirstTimeVisited = processedModules.add(name)
        assertTrue("The module is processed twice: " + name, isModuleFirstTimeVisited)
        true
      }.walk(moduleName)
      // Only membership is checked: order is ignored, and visited modules that appear in neither
      // set do not fail the test.
      assertContainsElements(processedModules, visitedModules.map(::asQualifiedName))
      assertDoesntContain(processedModules, nonVisitedModules.map(::asQualifiedName))
    }
    finally {
      // Runs even when an assertion throws, so neither the configuration nor the temp files remain
      // for later tests.
      myProjectFixture.removeResolveConfiguration(configuration)
      WriteAction.run<Throwable> {
        fileRoot.delete(this)
      }
    }
  }

  /**
   * Each pair is a module name and its expected dependencies; modules are resolved from the
   * project directory, which is set as a user include path.
   */
  fun assertDependencies(vararg moduleAndDependencies: Pair<QualifiedName, Array<QualifiedName>>) {
    val moduleMapManager = ModuleMapManager.getInstance(project)

    val configuration = myProjectFixture.addResolveConfiguration("Test Dependencies Configuration") {
      defaultCompilerSettings.headersSearchPaths = listOf(HeadersSearchPath.userIncludes(myProjectFixture.projectDirPath))
    }

    try {
      val cache = moduleMapManager.cacheFor(configuration)

      for ((m, dependencies) in moduleAndDependencies) {
        val module = cache.findModule(m)
        assertNotNull(module)
        // Force module resolving
        for (dependency in dependencies) {
          // Fails before the comparison if any expected dependency cannot be found at all.
          assertNotNull(cache.findModule(dependency))
        }
        // Sorting both sides makes order irrelevant but keeps duplicates significant: expected [B,
        // A] passes against [A, B], yet [A, A, B] fails.
        assertOrderedEquals(dependencies.sorted(), module!!.getDependencies(configuration).map { it.moduleName }.sorted())
      }
    }
    finally {
      myProjectFixture.removeResolveConfiguration(configuration)
    }
  }

  /**
   * Returns the new directory after running children on it, so dir and file calls can nest into a
   * tree.
   */
  fun VirtualFile.dir(name: String, children: VirtualFile.() -> Unit): VirtualFile {
    return createChildDirectory(this@ModuleMapFixture, name).also(children)
  }

  /**
   * trimIndent lets callers write indented raw strings; with the default lambda the file is empty.
   */
  fun VirtualFile.file(name: String, content: () -> String = { "" }): VirtualFile {
    return createChildData(this@ModuleMapFixture, name).apply {
      setBinaryContent(content().trimIndent().toByteArray())
    }
  }

  fun VirtualFile.link(name: String, target: VirtualFile) {
    // The link is created on disk through java.io paths, not through the VFS.
    myTestDataFixture.createSymlink(VfsUtil.virtualToIoFile(target), File(path, name))
  }

  fun VirtualFile.moduleMap(name: String = "module.modulemap", content: () -> String = { "" }): VirtualFile {
    return createModuleMapFile(content(), name)
  }

  fun getModulesForFramework(configuration: OCResolveConfiguration? = null, children: VirtualFile.() -> VirtualFile): ModuleMap {
    // children receives a fresh temp directory and must return the framework root; the !! throws
    // if no modules are declared there.
    val root = children(myTestDataFixture.createTempDir())
    return ModuleMapUtil.getDeclaredModules(RealFramework(project, root, null), configuration)!!
  }

  fun getModulesForDirectory(configuration: OCResolveConfiguration? = null, children: VirtualFile.() -> VirtualFile): ModuleMap {
    val root = children(myTestDataFixture.createTempDir())
    val headerRoot = IncludedHeadersRoot.create(project, root, false, false, HeadersSearchPath.Kind.SYSTEM)
    return ModuleMapUtil.getDeclaredModules(headerRoot, configuration)!!
  }

  companion object {
    fun VirtualFile.createModuleMapFile(content: String, name: String = "module.modulemap"): VirtualFile {
      return createChildData(this, name).apply {
        setBinaryContent(content.trimIndent().toByteArray())
      }
    }

    fun ModuleMap.getModule(name: String): ModuleMapSymbol? {
      return getModule(asQualifiedName(name))
    }

    fun ModuleMap.assertContains(moduleName: String): ModuleMapSymbol {
      // Asserts before unwrapping, so callers get a test failure rather than a null symbol.
      val module = getModule(asQualifiedName(moduleName))
      assertNotNull(module)
      return module!!
    }

    fun ModuleMap.assertDoesntContain(moduleName: String) {
      assertNull(getModule(asQualifiedName(moduleName)))
    }
  }
}
