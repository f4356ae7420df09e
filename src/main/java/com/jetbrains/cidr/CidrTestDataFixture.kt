/*
 * Resolves a test's data files under one absolute folder and creates temporary files and folders,
 * recording each one so tearDown deletes it; the virtual-file variants refresh the local file
 * system so the IDE sees the new file at once.
 */
package com.jetbrains.cidr

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.nio.file.Files

/**
 * A test's data: its test-data folder ([testDataPath], else the `cidr.test.data` system property, else `testData`), the projects in
 * it, and temporary files and folders deleted at tear-down.
 */
class CidrTestDataFixture(testDataPath: String?) {
  /**
   * absoluteFile resolves a relative path against the working directory when the fixture is built.
   */
  private val testDataDir = File(testDataPath ?: System.getProperty("cidr.test.data", "testData")).absoluteFile
  private val tempFiles = mutableListOf<File>()

  fun getTestDataDir(): File = testDataDir

  fun getTestDataFile(testDataRelativePath: String): File = File(testDataDir, testDataRelativePath)

  fun getTestDataProjectsDir(): File = File(testDataDir, "projects")

  fun getTestDataProjectsFile(testDataRelativePath: String): File = File(getTestDataProjectsDir(), testDataRelativePath)

  /**
   * Each call makes a fresh, uniquely named folder under the system temp directory.
   */
  fun createTempIODir(): File = Files.createTempDirectory("cidr").toFile().also { tempFiles.add(it) }

  fun createTempDir(): VirtualFile = toVirtualFile(createTempIODir())

  fun createTempIOFile(): File = Files.createTempFile("cidr", ".tmp").toFile().also { tempFiles.add(it) }

  fun createTempFile(): VirtualFile = toVirtualFile(createTempIOFile())

  fun createTempFile(content: String): VirtualFile = toVirtualFile(createTempIOFile().apply { writeText(content) })

  /**
   * The file is not recorded in tempFiles, so tearDown removes it only if it lies inside a
   * recorded temp folder.
   */
  fun createFile(dir: VirtualFile, name: String, content: String): VirtualFile =
    toVirtualFile(File(dir.path, name).apply { parentFile.mkdirs(); writeText(content) })

  fun tearDown() {
    tempFiles.forEach { it.deleteRecursively() }
    tempFiles.clear()
  }

  /**
   * The !! throws if the file system cannot find the file that was just written.
   */
  private fun toVirtualFile(file: File): VirtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file)!!
}
