// Stand-in for the IDE platform's PsiManager: gives the PSI of a file through the language of its file type (a registered PsiFileFactory).
package com.intellij.psi

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NotNullLazyKey
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiModificationTrackerImpl
import com.intellij.psi.util.PsiModificationTracker

open class PsiManager internal constructor(private val project: Project) {
  /** Counts the changes of the project's PSI. */
  val modificationTracker: PsiModificationTracker = PsiModificationTrackerImpl()

  // the project's PSI of a file, kept with the file
  private val PSI_KEY = Key.create<PsiFile>("PSI")

  /** The PSI of [file], made once by the factory registered for its type; null if none is. */
  fun findFile(file: VirtualFile): PsiFile? = synchronized(file) {
    file.getUserData(PSI_KEY) ?: factories[file.fileType]?.createFile(project, file)?.also { file.putUserData(PSI_KEY, it) }
  }

  /** The PSI of [file] if it was made already. */
  fun findCachedFile(file: VirtualFile): PsiFile? = file.getUserData(PSI_KEY)

  /** Makes the PSI of the files of a language. */
  fun interface PsiFileFactory {
    fun createFile(project: Project, file: VirtualFile): PsiFile
  }

  companion object {
    private val MANAGER_KEY = NotNullLazyKey.createLazyKey<PsiManager, Project>("PsiManager") { com.intellij.psi.impl.PsiManagerEx(it) }
    private val factories = java.util.concurrent.ConcurrentHashMap<FileType, PsiFileFactory>()

    @JvmStatic
    fun registerFileFactory(type: FileType, factory: PsiFileFactory) {
      factories[type] = factory
    }

    @JvmStatic
    fun getInstance(project: Project): PsiManager = MANAGER_KEY.getValue(project)
  }
}
