package com.jetbrains.cidr

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.nio.file.Files

/**
 * The project of a test: a folder (a copy of a test-data project, else empty) opened as the project; the fixtures and tests that
 * depend on it are registered while set up.
 */
open class CidrProjectFixtureBase(private val testDataFixture: CidrTestDataFixture) {
  enum class CleanProjectOption { DO_NOT_CLEAN, CLEAN }

  private val dependentFixtures = mutableListOf<CidrProjectDependentFixtureBase>()
  private var cleanProjectOption = CleanProjectOption.DO_NOT_CLEAN
  private var projectDir: File? = null
  private var project: Project? = null

  @Throws(Exception::class)
  open fun setUp(testClassName: String, testName: String?) {
    // One folder per test under the fixture's temp folder, named by the test, else by the class.
    projectDir = testDataFixture.createTempIODir().resolve(testName ?: testClassName).apply { mkdirs() }
    // setUp never cleans, whatever the clean option.
    openProject(false)
  }

  open fun tearDown() {
    project?.dispose()
    project = null
  }

  fun getProject(): Project = project ?: error("No project is open")

  /**
   * Throws before setUp, or when the file system cannot find the folder.
   */
  fun getProjectDir(): VirtualFile = LocalFileSystem.getInstance().findFileByIoFile(projectDir!!)!!

  fun findProjectSubFile(relativePath: String): VirtualFile? = LocalFileSystem.getInstance().findFileByIoFile(File(projectDir!!, relativePath))

  fun addProjectDependentFixture(fixture: CidrProjectDependentFixtureBase) {
    dependentFixtures.add(fixture)
  }

  fun removeProjectDependentFixture(fixture: CidrProjectDependentFixtureBase) {
    dependentFixtures.remove(fixture)
  }

  fun setCleanProjectOption(option: CleanProjectOption) {
    cleanProjectOption = option
  }

  fun collectAllowedRoots(roots: MutableList<String>) {
    roots.add(projectDir!!.path)
    roots.add(testDataFixture.getTestDataDir().path)
  }

  /** Opens the test-data project at [projectFileRelativePath] (its folder copied into the project folder). */
  @Throws(Exception::class)
  fun initProject(projectFileRelativePath: String) =
    initProject(projectFileRelativePath, File(projectFileRelativePath).parent ?: "", true)

  /**
   * With reopen and a CLEAN option the folder is emptied first; the copy overwrites same-named
   * files and keeps the rest.
   */
  @Throws(Exception::class)
  fun initProject(projectFileRelativePath: String, folderToCopy: String, reopen: Boolean) {
    if (reopen && cleanProjectOption == CleanProjectOption.CLEAN) projectDir!!.listFiles()?.forEach { it.deleteRecursively() }
    val source = testDataFixture.getTestDataProjectsFile(folderToCopy)
    // A missing source copies nothing and leaves the folder as it was.
    if (source.isDirectory) source.copyRecursively(projectDir!!, overwrite = true)
    if (reopen) openProject(false)
  }

  fun saveAndCloseProject() {
    project?.dispose()
    project = null
  }

  /** Opens the project folder again; with [clean], a CLEAN fixture first empties it. */
  fun openProject(clean: Boolean) {
    // The open project is disposed before the folder may be emptied and a new one opened on it.
    project?.dispose()
    if (clean && cleanProjectOption == CleanProjectOption.CLEAN) projectDir!!.listFiles()?.forEach { it.deleteRecursively() }
    project = Project(projectDir!!.path)
  }

  companion object {
    @JvmStatic
    fun cleanupStatics() {}
  }
}
