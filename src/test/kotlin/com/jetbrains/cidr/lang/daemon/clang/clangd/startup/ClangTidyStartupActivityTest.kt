/*
 * Checks that the clang-tidy startup activity lists the .clang-tidy files in and above the project
 * root, and keeps that list current from file system change events. After each run and each
 * published event, the test waits for the activity's queue before reading ClangTidyFilesState.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.startup

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangTidyFilesState
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.nio.file.Files

class ClangTidyStartupActivityTest {
  @Test
  fun `lists the clang-tidy files in and above the project and follows deletions and creations`() {
    // The folder is canonical so that its path matches the paths the state reports, which found()
    // filters by prefix.
    val top = Files.createTempDirectory("tidy").toFile().canonicalFile
    fun tidy(path: String) = File(top, path).apply { parentFile.mkdirs(); writeText("Checks: '*'\n") }
    // Files in the root, below it and in the folder above it are expected. Files in the sibling
    // "elsewhere" and in "outside", which root reaches only through a symbolic link, are not.
    val expected = listOf(tidy(".clang-tidy"), tidy("root/.clang-tidy"), tidy("root/a/b/.clang-tidy"))
    tidy("elsewhere/.clang-tidy")
    tidy("outside/x/.clang-tidy")
    Files.createSymbolicLink(File(top, "root/link").toPath(), File(top, "outside").toPath())

    val project = Project(File(top, "root").path)
    val activity = ClangTidyStartupActivity()
    activity.doRunActivity(project)
    activity.waitForQueueProcessor()
    val state = project.getService(ClangTidyFilesState::class.java)
    // Only files under the temp folder are compared, since files above it may be listed as well.
    fun found() = state.clangTidyFiles.filter { it.path.startsWith(top.path) }.map { it.path }.sorted()
    assertEquals(expected.map { it.path }.sorted(), found())

    val vfs = LocalFileSystem.getInstance()
    val a = vfs.findFileByPath("$top/root/a")!!
    // The folder is deleted on disk and the files are created directly, so the activity learns of
    // the changes only through the events published below.
    File(top, "root/a").deleteRecursively()
    val created = tidy("root/c/.clang-tidy")
    tidy("elsewhere/d/.clang-tidy")
    // the file system's events are of all files: one created elsewhere is none of this project's
    project.messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)
      .after(listOf(VFileDeleteEvent(null, a), VFileCreateEvent(null, vfs.findFileByPath("$top/root")!!, "c"),
                    VFileCreateEvent(null, vfs.findFileByPath("$top/elsewhere")!!, "d")))
    activity.waitForQueueProcessor()
    // The deleted a/b file is gone and the new c file has been added, while the file created under
    // "elsewhere" stays out.
    assertEquals(listOf(expected[0], expected[1], created).map { it.path }.sorted(), found())
  }
}
