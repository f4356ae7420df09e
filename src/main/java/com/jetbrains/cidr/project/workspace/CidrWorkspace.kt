package com.jetbrains.cidr.project.workspace

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.util.WeakHashMap

/**
 * A build-system project loaded into the IDE, with the directories it names. Once initialized, its roots are written into
 * the IDE's project model.
 */
open class CidrWorkspace(
  val project: Project,
  val contentRoots: List<File>,
  val sourceRoots: List<File>,
  val generatedRoots: List<File> = emptyList(),
  val excludedRoots: List<File> = emptyList(),
  val libraryRoots: List<File> = emptyList(),
) {
  open val clientKey: String? get() = null

  /** The root the project's own files (as .clang-format) belong in: the first content root. */
  open fun getEffectiveContentRoot(): VirtualFile? = contentRoots.firstOrNull()?.let { LocalFileSystem.getInstance().findFileByIoFile(it) }

  fun initialize() {
    // Only the list is guarded; roots are applied outside the lock.
    synchronized(initialized) {
      val workspaces = initialized.getOrPut(project) { mutableListOf() }
      // A workspace already listed (by equals) is not added twice, but roots are applied again on
      // every call.
      if (this !in workspaces) workspaces.add(this)
    }
    OCRootsSynchronizer.getInstance(project).applyRoots(true)
  }

  companion object {
    /**
     * Weak keys, so an entry goes once its project is no longer reachable elsewhere.
     */
    private val initialized = WeakHashMap<Project, MutableList<CidrWorkspace>>()

    @JvmStatic
    fun getInitializedWorkspaces(project: Project): List<CidrWorkspace> = synchronized(initialized) { initialized[project].orEmpty().toList() }
  }
}
