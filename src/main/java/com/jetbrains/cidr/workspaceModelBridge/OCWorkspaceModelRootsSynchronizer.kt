/*
 * Keeps the project's single CIDR module and its roots in the IntelliJ workspace model in step
 * with what an OCWorkspaceModelRootsBuilder has staged. applyRoots copies the builder's storage
 * into the project model, replacing every entity whose source passes isSupportedSource, and then
 * re-initializes the module's facets. getModuleIfExists and getModuleOrCreateNew find the module
 * through the entity sources of module entities, creating one under the JPS config location when
 * none matches. A workspace-model listener re-runs applyRoots, without enabling root
 * configuration, after any change that leaves entities with a DummyParentEntitySource in the
 * snapshot.
 */
package com.jetbrains.cidr.workspaceModelBridge

import com.intellij.facet.FacetManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.impl.storage.ClasspathStorage
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.backend.workspace.WorkspaceModelChangeListener
import com.intellij.platform.backend.workspace.WorkspaceModelTopics
import com.intellij.platform.workspace.jps.JpsFileEntitySource
import com.intellij.platform.workspace.jps.JpsImportedEntitySource
import com.intellij.platform.workspace.jps.JpsProjectConfigLocation
import com.intellij.platform.workspace.jps.JpsProjectFileEntitySource
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleSourceDependency
import com.intellij.platform.workspace.storage.DummyParentEntitySource
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.VersionedStorageChange
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import com.intellij.util.text.UniqueNameGenerator
import com.intellij.workspaceModel.ide.getJpsProjectConfigLocation
import com.intellij.workspaceModel.ide.legacyBridge.ModuleBridge
import com.jetbrains.cidr.PluginUtils
import com.jetbrains.cidr.project.CidrRootConfiguration
import com.jetbrains.cidr.project.workspace.CidrKnownModuleDetector
import com.jetbrains.cidr.project.workspace.OCRootsBuilder
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer

class OCWorkspaceModelRootsSynchronizer(
  private val project: Project,
) : OCRootsSynchronizer(project) {

  /**
   * The bus connection is tied to this synchronizer as its parent disposable, so the subscription
   * ends when the synchronizer is disposed.
   */
  init {
    // Re-apply roots whenever the snapshot contains entities with a dummy parent source
    project.messageBus
      .connect(this).subscribe(WorkspaceModelTopics.CHANGED, object : WorkspaceModelChangeListener {
        override fun changed(event: VersionedStorageChange) {
          // Each such change triggers a full re-apply, and the argument false means the listener
          // never turns root configuration on.
          if (event.storageAfter.entitiesBySource { it is DummyParentEntitySource }.none()) return
          applyRoots(false)
        }
      })
  }

  /**
   * Only an OCWorkspaceModelRootsBuilder is accepted. A missing builder or any other
   * implementation is logged as an error, and nothing is applied.
   */
  @RequiresWriteLock
  override fun applyRoots(enableRootConfiguration: Boolean) {
    val workspaceModel = WorkspaceModel.getInstance(project)
    val rootsBuilder = OCRootsBuilder.Provider.findRootsBuilder(project)
    if (rootsBuilder == null) {
      LOG.error("Cannot find implementation of OCRootsBuilder. Please register OCRootsBuilder")
      return
    }
    if (rootsBuilder !is OCWorkspaceModelRootsBuilder) {
      LOG.error("Fix me: Only OCWorkspaceModelRootsBuilder is currently supported. Actual rootsBuilder is ${rootsBuilder.javaClass.name}")
      return
    }
    val module = rootsBuilder.module
    val moduleEntity = rootsBuilder.moduleEntity

    val builder = rootsBuilder.builder
    // Roots are registered before the model update, while the builder's storage is still separate
    // from the project model.
    registerRoots(rootsBuilder)

    workspaceModel.updateProjectModel("CIDR: apply roots") {
      // Inside the write action, entities in the project storage whose source matches the
      // predicate are swapped for the builder's matching entities. Entities with other sources
      // stay untouched.
      it.replaceBySource({ entitySource -> isSupportedSource(entitySource, moduleEntity) }, builder)
    }

    if (enableRootConfiguration) {
      // Reading moduleOrCreateNew here can create a module entity if none is found.
      CidrRootConfiguration.setEnabledFor(moduleOrCreateNew, true)
    }

    // Facets are re-initialized only after the model update, so they run against the newly applied
    // roots.
    FacetManager.getInstance(module).allFacets.forEach { facet -> facet.initFacet() }
  }

  fun findModuleOrCreateNew(workspaceModel: WorkspaceModel): Pair<ModuleBridge, ModuleEntity> {
    val module = moduleOrCreateNew as ModuleBridge
    val moduleEntityId = module.moduleEntityId
    // The double-bang throws if the module's entity is not in the current snapshot.
    val moduleEntity = workspaceModel.currentSnapshot.resolve(moduleEntityId)!!
    return module to moduleEntity
  }

  /**
   * A module entity with an OCEntitySource is preferred. Failing that, the first one stored in a
   * directory file with a null type is used. The module is then looked up by that entity's name,
   * falling back to the superclass when nothing matches.
   */
  override fun getModuleIfExists(): Module? {
    val allModuleEntities = WorkspaceModel.getInstance(project).currentSnapshot.entities(ModuleEntity::class.java)

    val moduleEntity = allModuleEntities
      .find { it.entitySource is OCEntitySource } ?: allModuleEntities
      .find { it.entitySource is JpsProjectFileEntitySource.FileInDirectory && it.type == null }

    moduleEntity?.let {
      ModuleManager.getInstance(project).findModuleByName(it.name)?.let {
        return it
      }
    }

    return super.getModuleIfExists()
  }

  override fun getModuleOrCreateNew(): Module {
    val found = moduleIfExists
    if (found != null) return found

    val application = ApplicationManager.getApplication()
    // This check only logs in internal, non-test CLion runs. Creation still goes ahead even when
    // unknown modules exist.
    if (!application.isUnitTestMode && application.isInternal && PluginUtils.hasCLion()) {
      val modules = ModuleManager.getInstance(project).modules.filter { !CidrKnownModuleDetector.isKnownModule(it) }
      if (modules.isNotEmpty()) {
        val storage = WorkspaceModel.getInstance(project).currentSnapshot
        val errorMessage = """
            |CLion doesn't support multi-module projects. 
            |Current modules: ${modules.joinToString(transform = OCWorkspaceModelRootsSynchronizerGetModuleOrCreateNewModulesStringClosure)}
            |Module entities: ${storage.entities(ModuleEntity::class.java).joinToString { "name=${it.name} id=${it.symbolicId} entitySource=${it.entitySource}" }}
          """.trimMargin()
        LOG.error(errorMessage)
      }
    }

    // The name starts from the project name and is made unique, so it never collides with an
    // existing module.
    val moduleName = UniqueNameGenerator.generateUniqueName(project.name) {
      ModuleManager.getInstance(project).findModuleByName(it) == null
    }

    WorkspaceModel.getInstance(project).updateProjectModel("CIDR: create module entity") { storage ->
      val jpsLocation = project.getJpsProjectConfigLocation()!!
      // Directory-based projects keep the .iml under projectDir/.idea, while file-based ones keep
      // it beside the .ipr file, which is asserted non-null.
      val imlFileDir = when (jpsLocation) {
        is JpsProjectConfigLocation.DirectoryBased -> jpsLocation.projectDir.append(".idea")
        is JpsProjectConfigLocation.FileBased -> jpsLocation.iprFileParent
      }
      val source = OCImportedModuleEntitySource(
        JpsProjectFileEntitySource.FileInDirectory(imlFileDir!!, jpsLocation)
      )
      storage.addEntity(
        ModuleEntity(moduleName, listOf(ModuleSourceDependency), source) {
          // The new entity depends only on its own sources and gets the default module type id.
          type = ModuleTypeManager.getInstance().defaultModuleType.id
        }
      )
    }

    // The model is queried again after the update. If getModuleIfExists still finds nothing, this
    // throws and lists the current modules.
    val module = moduleIfExists ?: error("Cannot find module to synchronize roots, modules = ${ModuleManager.getInstance(project).modules.contentToString()}")
    // Module roots for the found or created module are marked with the "CIDR" classpath storage
    // type.
    ClasspathStorage.setStorageType(ModuleRootManager.getInstance(module), "CIDR")
    return module
  }

  companion object {
    @JvmField
    val LOG = Logger.getInstance(OCWorkspaceModelRootsSynchronizer::class.java)

    /**
     * The cast throws if the project's registered OCRootsSynchronizer is of another class.
     */
    fun getWorkspaceModelOCRootsSynchronizer(project: Project): OCWorkspaceModelRootsSynchronizer = OCRootsSynchronizer.getInstance(project) as OCWorkspaceModelRootsSynchronizer


    /**
     * JPS imported, JPS file and OC sources always match. Any other source matches only when it
     * equals the module entity's own source, so a module created with OCImportedModuleEntitySource
     * is still replaced even if that type falls outside these cases.
     */
    internal fun isSupportedSource(entitySource: EntitySource, moduleEntity: ModuleEntity) = when (entitySource) {
      is JpsImportedEntitySource,
      is JpsFileEntitySource,
      is OCEntitySource,
        -> true
      else -> entitySource == moduleEntity.entitySource
    }
  }
}
