/*
 * Implements the roots builder on a mutable copy of the workspace model storage, editing the
 * module entity resolved in that copy. Construction clears the module's libraries, dependencies
 * and content roots, then adds a fresh library and a dependency on it. Each State carries its
 * current content root, source folder and library flags, and registerRoots gives every source or
 * excluded folder its own copy of its content root's state. The Provider finds or creates the
 * module and copies the current snapshot into new storage.
 */
package com.jetbrains.cidr.workspaceModelBridge

import com.intellij.java.workspace.entities.JavaSourceRootPropertiesEntity
import com.intellij.openapi.module.ModuleTypeManager
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.jps.JpsFileEntitySource
import com.intellij.platform.workspace.jps.entities.ContentRootEntity
import com.intellij.platform.workspace.jps.entities.DependencyScope
import com.intellij.platform.workspace.jps.entities.ExcludeUrlEntity
import com.intellij.platform.workspace.jps.entities.InheritedSdkDependency
import com.intellij.platform.workspace.jps.entities.LibraryDependency
import com.intellij.platform.workspace.jps.entities.LibraryEntity
import com.intellij.platform.workspace.jps.entities.LibraryRoot
import com.intellij.platform.workspace.jps.entities.LibraryRootTypeId
import com.intellij.platform.workspace.jps.entities.LibraryTableId
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleSourceDependency
import com.intellij.platform.workspace.jps.entities.SdkDependency
import com.intellij.platform.workspace.jps.entities.SourceRootEntity
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager
import com.intellij.workspaceModel.ide.legacyBridge.ModuleBridge
import com.jetbrains.cidr.project.workspace.OCRootsBuilder

/**
 * Builds the roots of the C/C++ module into a copy of the workspace model: content roots with their source folders and
 * excluded URLs, and the "Header Search Paths" module library for the roots outside them. The synchronizer then puts the
 * copy's entities in place of the ones it made before.
 */
open class OCWorkspaceModelRootsBuilder(
  private val myModule: ModuleBridge,
  myModuleEntity: ModuleEntity,
  private val myBuilder: MutableEntityStorage,
  protected val virtualFileManager: VirtualFileUrlManager,
) : OCRootsBuilder<OCWorkspaceModelRootsBuilder.State> {

  /**
   * Resolved from the storage copy by symbolic id, so edits go to the copy and not to the entity
   * passed in. The !! throws if the copy lacks the module.
   */
  var moduleEntity: ModuleEntity = myBuilder.resolve(myModuleEntity.symbolicId)!!
    private set

  val module get(): ModuleBridge = myModule

  val builder get(): MutableEntityStorage = myBuilder

  private var moduleLibraryEntity: LibraryEntity

  init {
    // This must run before the library below is added, because clean removes every library in this
    // module's library table and would remove the new one too.
    clean()

    //Update module source
    val oldModuleSource = moduleEntity.entitySource
    // Takes the .iml source either directly or from inside a dummy source, so a module loaded
    // before its workspace becomes an imported one. Any other source is left as it is.
    val imlSource = (oldModuleSource as? JpsFileEntitySource)
                    ?: ((oldModuleSource as? OCEntityDummyModuleSource)?.internalSource)
    if (imlSource != null) {
      moduleEntity.entitySource = OCImportedModuleEntitySource(imlSource)
    }

    //Module library
    moduleLibraryEntity = builder.addEntity(LibraryEntity("Header Search Paths", LibraryTableId.ModuleLibraryTableId(moduleEntity.symbolicId),
                                                          emptyList(), OCImportedEntitySource))

    if (moduleEntity.type == null) {
      moduleEntity.type = ModuleTypeManager.getInstance().defaultModuleType.id
    }
    // Because clean cleared the dependencies, the module ends up with its source, any SDK
    // dependency and then this library, in that order.
    moduleEntity.dependencies.add(LibraryDependency(moduleLibraryEntity.symbolicId, false, DependencyScope.COMPILE))
  }

  /**
   * Keeps only a module-source dependency plus the first SDK dependency found, and clears the
   * content roots. Old imported roots are therefore replaced, not added to.
   */
  private fun clean() {
    val moduleLibraries = builder.entities(LibraryEntity::class.java)
      .filter { it.tableId == LibraryTableId.ModuleLibraryTableId(moduleEntity.symbolicId) }.toList()
    for (moduleLibraryEntity in moduleLibraries) {
      builder.removeEntity(moduleLibraryEntity)
    }

    // Keep the module's own sources and its SDK
    val jdk = moduleEntity.dependencies.find { it is InheritedSdkDependency || it is SdkDependency }
    moduleEntity.dependencies.clear()
    moduleEntity.dependencies.add(ModuleSourceDependency)
    jdk?.let { moduleEntity.dependencies.add(it) }

    moduleEntity.contentRoots.clear()
  }

  override fun createEmptyState() = State()

  /**
   * The state must not have a content root yet. Later calls with this state or its copies add
   * folders under the content root stored here.
   */
  override fun addContentRoot(state: State, url: String) {
    assert(state.contentEntry == null)
    val contentEntry = ContentRootEntity(virtualFileManager.getOrCreateFromUrl(url), OCImportedEntitySource)
    moduleEntity.contentRoots.add(contentEntry)
    state.contentEntry = contentEntry
  }

  /**
   * A new source root is made only when the state has none or the generated flag differs.
   * registerRoots passes copies of a content root state with no source folder, so each of its
   * calls adds one. Inside a library root, the folder is also excluded from the library.
   */
  override fun addSourceFolder(state: State, url: String, isGenerated: Boolean) {
    if (state.contentEntry == null) {
      addContentRoot(state, url)
    }

    if (state.sourceFolder == null || state.isGeneratedSources != isGenerated) {
      val sourceFolder = SourceRootEntity(virtualFileManager.getOrCreateFromUrl(url), "java-source", OCImportedEntitySource)
      sourceFolder.javaSourceRoots.add(JavaSourceRootPropertiesEntity(isGenerated, "", OCImportedEntitySource))
      state.contentEntry!!.sourceRoots.add(sourceFolder)
      state.sourceFolder = sourceFolder
      state.isGeneratedSources = isGenerated
    }

    if (state.isLibraryRoot) {
      addLibraryExcludedRoot(state, url)
      state.atLibraryRoot = false
    }
  }

  /**
   * The assert requires addContentRoot to have run on this state or on the state it was copied
   * from.
   */
  override fun addSourceExcludedRoot(state: State, url: String) {
    assert(state.contentEntry != null)
    state.contentEntry!!.excludedUrls += ExcludeUrlEntity(virtualFileManager.getOrCreateFromUrl(url), state.contentEntry!!.entitySource)
  }

  /**
   * Adds the URL as both a compiled and a sources root, but does nothing if the state is already
   * at a library root. Clearing the source folder makes a later addSourceFolder on this state
   * create a new source root.
   */
  override fun addLibraryRoot(state: State, url: String) {
    if (state.atLibraryRoot) return
    moduleLibraryEntity.roots.add(LibraryRoot(virtualFileManager.getOrCreateFromUrl(url), LibraryRootTypeId.COMPILED))
    moduleLibraryEntity.roots.add(LibraryRoot(virtualFileManager.getOrCreateFromUrl(url), LibraryRootTypeId.SOURCES))
    state.atLibraryRoot = true
    state.sourceFolder = null
    state.isGeneratedSources = false
  }

  override fun addLibraryExcludedRoot(state: State, url: String) {
    assert(state.isLibraryRoot)
    moduleLibraryEntity.excludedRoots += ExcludeUrlEntity(virtualFileManager.getOrCreateFromUrl(url), moduleLibraryEntity.entitySource)
    state.atLibraryRoot = false
  }

  /**
   * Snapshots the model into fresh mutable storage for each builder. Subclasses can supply their
   * own builder through the protected overload.
   */
  open class Provider : OCRootsBuilder.Provider {
    override fun getRootsBuilder(project: Project): OCWorkspaceModelRootsBuilder {
      val workspaceModel = WorkspaceModel.getInstance(project)
      val (myModule, myModuleEntity) = OCWorkspaceModelRootsSynchronizer.getWorkspaceModelOCRootsSynchronizer(project)
        .findModuleOrCreateNew(workspaceModel)
      val myBuilder = MutableEntityStorage.from(workspaceModel.currentSnapshot)
      return getRootsBuilder(myModule, myModuleEntity, myBuilder, workspaceModel.getVirtualFileUrlManager())
    }

    protected open fun getRootsBuilder(
      module: ModuleBridge,
      moduleEntity: ModuleEntity,
      builder: MutableEntityStorage,
      virtualFileManager: VirtualFileUrlManager,
    ): OCWorkspaceModelRootsBuilder = OCWorkspaceModelRootsBuilder(module, moduleEntity, builder, virtualFileManager)
  }

  /**
   * copy shares the entity references but not the fields, so resetting a copy's fields leaves the
   * original unchanged.
   */
  class State : OCRootsBuilder.State {
    var contentEntry: ContentRootEntity? = null
    var sourceFolder: SourceRootEntity? = null
    var atLibraryRoot: Boolean = false
    var atExplicitRoot: Boolean = false
    var allowLibraryRoot: Boolean = false
    var isGeneratedSources: Boolean = false

    override fun isExplicitRoot(): Boolean = atExplicitRoot

    override fun setExplicitRoot(value: Boolean) {
      atExplicitRoot = value
    }

    override fun setAllowLibraryRootInContent(value: Boolean) {
      allowLibraryRoot = value
    }

    override fun isInContentRoot(): Boolean = contentEntry != null

    override fun isLibraryRoot(): Boolean = atLibraryRoot

    /**
     * A fresh state has no content root, so the library states in registerRoots pass this check
     * even without setAllowLibraryRootInContent(true).
     */
    override fun allowLibraryRoot(): Boolean {
      return allowLibraryRoot || contentEntry == null
    }

    override fun copy(): State {
      val result = State()

      result.contentEntry = contentEntry
      result.sourceFolder = sourceFolder
      result.atLibraryRoot = atLibraryRoot
      result.atExplicitRoot = atExplicitRoot
      result.allowLibraryRoot = allowLibraryRoot
      result.isGeneratedSources = isGeneratedSources

      return result
    }
  }
}
