/*
 * Builds workspace-model entities for one module: content roots, source roots and one module-level
 * library that holds header search paths, all written into a mutable storage copied from the
 * current snapshot. The Provider finds or creates the module, copies the snapshot and picks an
 * external system id. Construction then cleans the module's old libraries and content roots,
 * re-tags the module's entity source and adds the library with a dependency on it. Callers then
 * drive the add methods with a State that tracks the current content root, source folder and
 * library-root flags. Nothing here applies the storage back to the project.
 */
package com.jetbrains.cidr.workspaceModelBridge

import com.intellij.openapi.module.ModuleTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtilCore
import com.intellij.platform.workspaceModel.jps.JpsFileEntitySource
import com.intellij.platform.workspaceModel.jps.JpsImportedEntitySource
import com.intellij.workspaceModel.ide.WorkspaceModel
import com.intellij.workspaceModel.ide.getInstance
import com.intellij.workspaceModel.ide.legacyBridge.ModuleBridge
import com.intellij.workspaceModel.storage.MutableEntityStorage
import com.intellij.workspaceModel.storage.bridgeEntities.ContentRootEntity
import com.intellij.workspaceModel.storage.bridgeEntities.ExcludeUrlEntity
import com.intellij.workspaceModel.storage.bridgeEntities.ExternalSystemModuleOptionsEntity
import com.intellij.workspaceModel.storage.bridgeEntities.LibraryEntity
import com.intellij.workspaceModel.storage.bridgeEntities.LibraryRoot
import com.intellij.workspaceModel.storage.bridgeEntities.LibraryRootTypeId
import com.intellij.workspaceModel.storage.bridgeEntities.LibraryTableId
import com.intellij.workspaceModel.storage.bridgeEntities.ModuleDependencyItem
import com.intellij.workspaceModel.storage.bridgeEntities.ModuleEntity
import com.intellij.workspaceModel.storage.bridgeEntities.SourceRootEntity
import com.intellij.workspaceModel.storage.bridgeEntities.addContentRootEntity
import com.intellij.workspaceModel.storage.bridgeEntities.addJavaSourceRootEntity
import com.intellij.workspaceModel.storage.bridgeEntities.addLibraryEntity
import com.intellij.workspaceModel.storage.bridgeEntities.addSourceRootEntity
import com.intellij.workspaceModel.storage.bridgeEntities.getModuleLibraries
import com.intellij.workspaceModel.storage.bridgeEntities.modifyEntity
import com.intellij.workspaceModel.storage.url.VirtualFileUrlManager
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.project.workspace.OCRootsBuilder
import com.jetbrains.cidr.workspaceModelBridge.WorkspaceModelOCRootsSynchronizer.Companion.getWorkspaceModelOCRootsSynchronizer

open class WorkspaceModelOCRootsBuilder(
  private val myModule : ModuleBridge,
  myModuleEntity : ModuleEntity,
  private val myBuilder : MutableEntityStorage,
  protected val virtualFileManager: VirtualFileUrlManager,
  externalSystemId : String?
) : OCRootsBuilder<WorkspaceModelOCRootsBuilder.State> {

  /**
   * Reassigned with the result of each modifyEntity, so later reads of contentRoots, type or
   * symbolicId see the updated entity.
   */
  var moduleEntity : ModuleEntity = myModuleEntity
    private set

  val module get(): ModuleBridge = myModule

  val builder get(): MutableEntityStorage = myBuilder

  /**
   * Set in init and replaced after every modifyEntity for the same reason as moduleEntity.
   */
  private var moduleLibraryEntity : LibraryEntity

  init {
    // Runs before the new library is added, so that library survives and roots from an earlier
    // build don't pile up.
    clean()

    //Update module source
    val oldModuleSource = moduleEntity.entitySource
    // Only an iml file source, given directly or wrapped in OCEntityDummyModuleSource, gets
    // re-tagged; any other source is left as it is.
    val imlSource = (oldModuleSource as? JpsFileEntitySource)
                    ?: ((oldModuleSource as? OCEntityDummyModuleSource)?.internalSource)
    if (imlSource != null) {
      // With no external system id the module is marked as OC-imported; otherwise it carries that
      // id, with true as the third argument.
      var newModuleSource = when (externalSystemId) {
        null -> OCImportedModuleEntitySource(imlSource)
        else -> JpsImportedEntitySource(imlSource, externalSystemId, true)
      }
      builder.modifyEntity(moduleEntity) {
        this.entitySource = newModuleSource
      }

      // The custom iml data gets the same source so it stays grouped with its module.
      moduleEntity.customImlData?.let {
        builder.modifyEntity(it){
          this.entitySource = newModuleSource
        }
      }
      // Added only when missing, so running the builder again doesn't create a second options
      // entity.
      if (externalSystemId != null && moduleEntity.exModuleOptions == null) {
        val e = ExternalSystemModuleOptionsEntity(newModuleSource) {
          module = moduleEntity
          externalSystem = externalSystemId
        }
        builder.addEntity(e)
      }
    }

    //Module library
    moduleLibraryEntity = builder.addLibraryEntity(
      name = "Header Search Paths",
      tableId = LibraryTableId.ModuleLibraryTableId(moduleEntity.symbolicId),
      roots = emptyList(), excludedRoots = emptyList(), entitySource = OCImportedEntitySource
    )

    // A default module type is filled in only when none is set; the library dependency is
    // compile-scoped and not exported.
    moduleEntity = builder.modifyEntity(moduleEntity) {
      if (moduleEntity.type == null) {
        this.type = ModuleTypeManager.getInstance().defaultModuleType.id
      }
      dependencies.add(ModuleDependencyItem.Exportable.LibraryDependency(moduleLibraryEntity.symbolicId,
                                                                         false,
                                                                         ModuleDependencyItem.DependencyScope.COMPILE))
    }
  }

  private fun clean() {
    // toList takes a copy first, so the removals don't change the sequence being walked.
    for (moduleLibraryEntity in moduleEntity.getModuleLibraries(builder).toList()) {
      builder.removeEntity(moduleLibraryEntity)
    }

    // The first inherited or explicit SDK dependency, or null if there is none, is handed to the
    // cleanup closure.
    val jdk = moduleEntity.dependencies.find {
      it is ModuleDependencyItem.InheritedSdkDependency || it is ModuleDependencyItem.SdkDependency
    }
    moduleEntity = builder.modifyEntity(moduleEntity, WorkspaceModelOCRootsBuilderCleanClosure2(jdk))

    // Reads content roots from the entity returned just above.
    for (contentRootEntity in moduleEntity.contentRoots.toList()) {
      builder.removeEntity(contentRootEntity)
    }
  }

  override fun createEmptyState() = State()

  override fun addContentRoot(state: State, url: String) {
    // Each state owns at most one content root, so calling this twice on the same state breaks the
    // assertion.
    assert(state.contentEntry == null)
    state.contentEntry = builder.addContentRootEntity(
      virtualFileManager.fromUrl(url),
      emptyList(),
      emptyList(),
      moduleEntity,
      OCImportedEntitySource
    )
  }

  /**
   * Creates the content root lazily at the folder's own URL. A new source root is made only when
   * there is none yet or the generated flag changes; for example, two non-generated calls in a row
   * reuse the first root.
   */
  override fun addSourceFolder(state: State, url: String, isGenerated: Boolean) {
    if (state.contentEntry == null) {
      addContentRoot(state, url)
    }

    if (state.sourceFolder == null || state.isGeneratedSources != isGenerated) {
      val sourceFolder = builder.addSourceRootEntity(
        state.contentEntry!!,
        virtualFileManager.fromUrl(url),
        "java-source",
        OCImportedEntitySource
      )
      // Java source root properties use the generated flag and an empty package prefix.
      builder.addJavaSourceRootEntity(sourceFolder, isGenerated, "")
      state.sourceFolder = sourceFolder
      state.isGeneratedSources = isGenerated
    }

    // A source folder met while under a library root is excluded from the library, and the flag is
    // then cleared.
    if (state.isLibraryRoot) {
      addLibraryExcludedRoot(state, url)
      state.atLibraryRoot = false
    }
  }

  override fun addSourceExcludedRoot(state: State, url: String) {
    assert(state.contentEntry != null)

    // Looks the root up again by URL in the builder instead of using the stored entity; if no
    // match is found, the !! below throws.
    val contentRootEntity = builder.entities(ContentRootEntity::class.java).firstOrNull {
      it.url == state.contentEntry!!.url
    }
    builder.modifyEntity(ContentRootEntity.Builder::class.java, contentRootEntity!!) {
      excludedUrls += ExcludeUrlEntity(virtualFileManager.fromUrl(url), this.entitySource)
    }
  }

  override fun addLibraryRoot(state: State, url: String) {
    // Repeated calls while already under a library root add nothing.
    if (state.atLibraryRoot) return
    moduleLibraryEntity = builder.modifyEntity(moduleLibraryEntity) {
      // Each URL is added twice, once as compiled and once as sources.
      roots.add(LibraryRoot(virtualFileManager.fromUrl(url), LibraryRootTypeId.COMPILED))
      roots.add(LibraryRoot(virtualFileManager.fromUrl(url), LibraryRootTypeId.SOURCES))
    }
    state.atLibraryRoot = true
    // Clearing the source folder makes the next addSourceFolder create a new source root.
    state.sourceFolder = null
    state.isGeneratedSources = false
  }

  override fun addLibraryExcludedRoot(state: State, url: String) {
    // Only valid under a library root; since the flag is cleared below, a second call in a row
    // breaks the assertion.
    assert(state.isLibraryRoot)
    moduleLibraryEntity = builder.modifyEntity(LibraryEntity.Builder::class.java, moduleLibraryEntity){
      excludedRoots += ExcludeUrlEntity(virtualFileManager.fromUrl(url),
                                      this.entitySource)
    }
    state.atLibraryRoot = false
  }

  open class Provider : OCRootsBuilder.Provider {
    override fun getRootsBuilder(project: Project): WorkspaceModelOCRootsBuilder {
      val virtualFileManager = VirtualFileUrlManager.getInstance(project)
      val workspaceModel = WorkspaceModel.getInstance(project)
      val (myModule, myModuleEntity) = getWorkspaceModelOCRootsSynchronizer(project)
        .findModuleOrCreateNew(workspaceModel)
      // Edits go into a copy of the current snapshot and leave the live model untouched.
      val myBuilder = MutableEntityStorage.from(workspaceModel.currentSnapshot)
      // Null when external storage is off. Otherwise it is the clientKey of the first initialized
      // workspace that has one, and still null if none has one.
      val externalSystemId: String? = if (!ProjectUtilCore.isExternalStorageEnabled(project)) null else {
        CidrWorkspace.getInitializedWorkspaces(project).find {
          it.clientKey != null
        }?.clientKey
      }
      return getRootsBuilder(myModule, myModuleEntity, myBuilder, virtualFileManager, externalSystemId)
    }

    /**
     * Hook that lets subclasses return their own builder type.
     */
    protected open fun getRootsBuilder(
      module: ModuleBridge,
      moduleEntity: ModuleEntity,
      builder: MutableEntityStorage,
      virtualFileManager: VirtualFileUrlManager,
      externalSystemId: String?
    ): WorkspaceModelOCRootsBuilder = WorkspaceModelOCRootsBuilder(module, moduleEntity,
                                                                   builder, virtualFileManager,
                                                                   externalSystemId)
  }


  /**
   * Mutable cursor that the walk passes through the add methods; copy lets a branch change flags
   * without touching its parent.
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

    override fun allowLibraryRoot(): Boolean {
      // Library roots are allowed outside any content root, and inside one only when explicitly
      // allowed.
      return allowLibraryRoot || contentEntry == null
    }

    /**
     * Shallow copy: the two states share the same entity references but have separate flags.
     */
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
