/*
 * Keeps the roots of one CIDR module in the workspace model in step with what an OCRootsBuilder
 * produces. applyRoots lets the builder register roots into its own storage and compares that
 * module with the current snapshot through isChanged. It commits the builder storage only on a
 * difference; otherwise it can still fire an empty roots-change event. getModuleIfExists and
 * getModuleOrCreateNew find the module by its entity source and add a module entity when none
 * exists. A workspace-model listener runs applyRoots again whenever the new storage holds entities
 * that match a source filter.
 */
package com.jetbrains.cidr.workspaceModelBridge

import com.intellij.facet.FacetManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.RootsChangeRescanningInfo
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ex.ProjectRootManagerEx
import com.intellij.openapi.roots.impl.storage.ClasspathStorage
import com.intellij.openapi.util.EmptyRunnable
import com.intellij.platform.workspaceModel.jps.JpsFileEntitySource
import com.intellij.platform.workspaceModel.jps.JpsImportedEntitySource
import com.intellij.platform.workspaceModel.jps.JpsProjectConfigLocation
import com.intellij.platform.workspaceModel.jps.JpsProjectFileEntitySource
import com.intellij.util.containers.CollectionFactory
import com.intellij.util.containers.HashingStrategy
import com.intellij.util.text.UniqueNameGenerator
import com.intellij.workspaceModel.ide.WorkspaceModel
import com.intellij.workspaceModel.ide.WorkspaceModelChangeListener
import com.intellij.workspaceModel.ide.WorkspaceModelTopics
import com.intellij.workspaceModel.ide.jpsProjectConfigLocation
import com.intellij.workspaceModel.ide.legacyBridge.ModuleBridge
import com.intellij.workspaceModel.storage.EntitySource
import com.intellij.workspaceModel.storage.EntityStorage
import com.intellij.workspaceModel.storage.VersionedStorageChange
import com.intellij.workspaceModel.storage.bridgeEntities.ContentRootEntity
import com.intellij.workspaceModel.storage.bridgeEntities.ModuleDependencyItem
import com.intellij.workspaceModel.storage.bridgeEntities.ModuleEntity
import com.intellij.workspaceModel.storage.bridgeEntities.ModuleId
import com.intellij.workspaceModel.storage.bridgeEntities.SourceRootEntity
import com.intellij.workspaceModel.storage.bridgeEntities.addModuleEntity
import com.intellij.workspaceModel.storage.bridgeEntities.equalsAsOrderEntry
import com.intellij.workspaceModel.storage.bridgeEntities.hashCodeAsOrderEntry
import com.intellij.workspaceModel.storage.impl.reportErrorAndAttachStorage
import com.jetbrains.cidr.PluginUtils
import com.jetbrains.cidr.project.CidrRootConfiguration
import com.jetbrains.cidr.project.workspace.CidrKnownModuleDetector
import com.jetbrains.cidr.project.workspace.OCRootsBuilder
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer

class WorkspaceModelOCRootsSynchronizer(private val project: Project) :
  OCRootsSynchronizer(project) {

  init {
    // The connection is disposed together with this synchronizer. A change whose resulting storage
    // has no entity selected by the filter closure is ignored; any other change reapplies roots
    // without forcing events and without enabling root configuration.
    project.messageBus.connect(this).subscribe(WorkspaceModelTopics.CHANGED,
                                               object : WorkspaceModelChangeListener {
                                                 override fun changed(event: VersionedStorageChange) {
                                                   val entitiesWithDummyEntitySource = event.storageAfter.entitiesBySource(
                                                     WorkspaceModelOCRootsSynchronizerChangedEntitiesWithDummyEntitySourceClosure1x1)
                                                   if (entitiesWithDummyEntitySource.isEmpty()) return
                                                   applyRoots(forceRootChangesEvents = false, enableRootConfiguration = false)
                                                 }
                                               })
  }

  override fun applyRoots(forceRootChangesEvents: Boolean, enableRootConfiguration: Boolean) {
    val workspaceModel: WorkspaceModel = WorkspaceModel.getInstance(project)

    val rootsBuilder = OCRootsBuilder.Provider.findRootsBuilder(project)

    if (rootsBuilder == null) {
      LOG.error("Cannot find implementation of OCRootsBuilder. Please register OCRootsBuilder")
      return
    }

    // Only this builder type exposes the module, its entity and the builder storage read below, so
    // any other builder is logged and the whole apply is skipped.
    if (rootsBuilder !is WorkspaceModelOCRootsBuilder) {
      LOG.error(
        "Fix me: Only WorkspaceModelOCRootsBuilder is currently supported. Actual rootsBuilder is ${rootsBuilder.javaClass.name}")
      return
    }

    val module: ModuleBridge = rootsBuilder.module
    val moduleEntity: ModuleEntity = rootsBuilder.moduleEntity
    val newStorage = rootsBuilder.builder

    // Runs before the snapshot comparison, because the comparison reads newStorage, which is the
    // builder's storage.
    registerRoots(rootsBuilder, null)

    val oldStorage = workspaceModel.currentSnapshot

    // The project model is written only when the module differs. With forceRootChangesEvents set
    // and nothing changed, an empty roots change marked as needing no rescan still notifies roots
    // listeners.
    if (isChanged(module.moduleEntityId, oldStorage, newStorage)) {
      workspaceModel.updateProjectModel("CIDR: apply roots",
                                        WorkspaceModelOCRootsSynchronizerApplyRootsClosure(newStorage, moduleEntity))
    }
    else if (forceRootChangesEvents) {
      ProjectRootManagerEx.getInstanceEx(myProject).makeRootsChange(EmptyRunnable.getInstance(), RootsChangeRescanningInfo.NO_RESCAN_NEEDED)
    }

    if (enableRootConfiguration) {
      // Reads moduleOrCreateNew, so this step can create a module entity when none is found.
      CidrRootConfiguration.setEnabledFor(moduleOrCreateNew, true)
    }

    // Facets are initialised again on every call, whether or not the model was updated.
    FacetManager.getInstance(module).allFacets.forEach { it.initFacet() }
  }

  fun findModuleOrCreateNew(workspaceModel: WorkspaceModel): Pair<ModuleBridge, ModuleEntity> {
    val module = moduleOrCreateNew as ModuleBridge
    // The non-null assertion throws when the current snapshot has no entity for the module's id.
    val moduleEntity = workspaceModel.currentSnapshot.resolve(module.moduleEntityId)!!
    return module to moduleEntity
  }

  override fun getModuleIfExists(): Module? {
    val workspaceModel = WorkspaceModel.getInstance(project)
    val allModules = workspaceModel.currentSnapshot.entities(ModuleEntity::class.java)

    // we assume that now there are only two possible variants: new and old.
    var createdByCidrModuleEntity = allModules.find { it.entitySource is OCEntitySource }
    if (createdByCidrModuleEntity == null) {
      createdByCidrModuleEntity = allModules.find {
        val jpsProjectFileEntitySource = it.entitySource as? JpsProjectFileEntitySource.FileInDirectory
        jpsProjectFileEntitySource != null && it.type == null
      }
    }

    if (createdByCidrModuleEntity != null) {
      // The entity is mapped to a module by name. When no module of that name exists, the search
      // continues in the superclass.
      val module = ModuleManager.getInstance(project).findModuleByName(createdByCidrModuleEntity.name)
      if (module != null) return module
    }

    return super.getModuleIfExists()
  }

  override fun getModuleOrCreateNew(): Module {
    var module = moduleIfExists

    if (module == null) {
      val application = ApplicationManager.getApplication()
      // Only in internal, non-test runs with CLion present: if modules that
      // CidrKnownModuleDetector does not recognise already exist, an error is reported with the
      // snapshot attached. Creation of the new module still goes ahead.
      if (!application.isUnitTestMode && application.isInternal) {
        if (PluginUtils.hasCLion()) {
          val allModules = ModuleManager.getInstance(project).modules.filter { !CidrKnownModuleDetector.isKnownModule(it) }
          if (allModules.isNotEmpty()) {
            val currentSnapshot = WorkspaceModel.getInstance(project).currentSnapshot
            reportErrorAndAttachStorage(
              """CLion doesn't support multi-module projects. 
                    |Current modules: ${allModules.joinToString(transform = WorkspaceModelOCRootsSynchronizerGetModuleOrCreateNewModulesStringClosure)}
                    |Module entities: ${currentSnapshot.entities(ModuleEntity::class.java).joinToString(transform = WorkspaceModelOCRootsSynchronizerGetModuleOrCreateNewModuleEntitiesClosure)}""".trimMargin(),
              currentSnapshot)
          }
        }
      }

      // Starts from the project name and accepts only a name that ModuleManager does not already
      // know, so the new module never clashes with an existing one.
      val moduleName = UniqueNameGenerator.generateUniqueName(project.name) { ModuleManager.getInstance(project).findModuleByName(it) == null }
      WorkspaceModel.getInstance(project).updateProjectModel("CIDR: create module entity") {
        // Throws if the project has no JPS configuration location.
        val projectLocation = project.jpsProjectConfigLocation!!

        // A directory-based project keeps the module file in its Project.DIRECTORY_STORE_FOLDER
        // subfolder; a file-based project keeps it next to its project file.
        val imlFileDir = when (projectLocation) {
          is JpsProjectConfigLocation.DirectoryBased -> projectLocation.projectDir.append(Project.DIRECTORY_STORE_FOLDER)
          is JpsProjectConfigLocation.FileBased -> projectLocation.iprFileParent
        }

        val entitySource = OCImportedModuleEntitySource(JpsProjectFileEntitySource.FileInDirectory(imlFileDir, projectLocation))

        // The new module depends only on its own sources and gets the default module type.
        it.addModuleEntity(
          moduleName,
          listOf(ModuleDependencyItem.ModuleSourceDependency),
          entitySource,
          ModuleTypeManager.getInstance().defaultModuleType.id
        )
      }

      // The module is looked up again after the update. If it still cannot be found, error throws
      // with the list of current modules.
      val newModule = moduleIfExists
      module = newModule ?: error("Cannot find module to synchronize roots, modules = ${ModuleManager.getInstance(project).modules}")

      // Marks the module's classpath storage as "CIDR".
      ClasspathStorage.setStorageType(ModuleRootManager.getInstance(module), "CIDR")
    }

    return module
  }

  companion object {
    @JvmField
    val LOG = Logger.getInstance(WorkspaceModelOCRootsSynchronizer::class.java)

    /**
     * The cast throws if the registered OCRootsSynchronizer service is another implementation.
     */
    fun getWorkspaceModelOCRootsSynchronizer(project: Project): WorkspaceModelOCRootsSynchronizer =
      project.service<OCRootsSynchronizer>() as WorkspaceModelOCRootsSynchronizer

    /**
     * JPS-imported, JPS-file and OC sources always count. Any other source counts only when it
     * equals the module's own source, so content roots added under foreign sources are left out of
     * the comparison.
     */
    private fun isSupportedSource(entitySource: EntitySource, moduleEntity: ModuleEntity) = when (entitySource) {
      is JpsImportedEntitySource -> true
      is JpsFileEntitySource -> true
      is OCEntitySource -> true
      else -> entitySource == moduleEntity.entitySource
    }

    /**
     * A module missing from either storage counts as changed. Dependencies are compared by
     * position, so a reordering alone is a change. Content roots are then paired across the two
     * storages, and the source roots of each pair are compared.
     */
    fun isChanged(moduleEntityId: ModuleId, left: EntityStorage, right: EntityStorage): Boolean {
      val moduleBefore = left.resolve(moduleEntityId) ?: return true
      val moduleAfter = right.resolve(moduleEntityId) ?: return true

      if (!listsEquals(moduleBefore.dependencies, moduleAfter.dependencies,
                       WorkspaceModelOCRootsSynchronizerCompanionIsChangedClosure(left, right))) return true

      val contentRootsBefore = moduleBefore.contentRoots.toList()
      val contentRootsAfter = moduleAfter.contentRoots.toList()

      val associations = contentRootsEquals(contentRootsBefore, contentRootsAfter, moduleBefore, moduleAfter) ?: return true

      for ((leftContentRoot, rightContentRoot) in associations) {
        if (!sourceRootsEquals(leftContentRoot.sourceRoots.toList(), rightContentRoot.sourceRoots.toList())) return true
      }

      return false
    }

    /**
     * Equality and hashing use the order-entry forms instead of entity identity, so entities read
     * from two different storages can match. A null matches only another null and hashes to 0.
     */
    private object SourceRootHashStrategy : HashingStrategy<SourceRootEntity> {
      override fun equals(a: SourceRootEntity?, b: SourceRootEntity?): Boolean {
        if (a == null && b == null) return true
        if (a == null || b == null) return false
        return a.equalsAsOrderEntry(b)
      }

      override fun hashCode(o: SourceRootEntity?): Int {
        if (o == null) return 0
        return o.hashCodeAsOrderEntry()
      }

    }

    private object ContentRootHashStrategy : HashingStrategy<ContentRootEntity> {
      override fun equals(a: ContentRootEntity?, b: ContentRootEntity?): Boolean {
        if (a == null && b == null) return true
        if (a == null || b == null) return false
        return a.equalsAsOrderEntry(b)
      }

      override fun hashCode(o: ContentRootEntity?): Int {
        if (o == null) return 0
        return o.hashCodeAsOrderEntry()
      }
    }

    /**
     * Compares the two lists as multisets. For left [A, A, B] and right [A, B, B], the sizes match
     * (3), but A counts 2 against 1, so the result is false. Because the sizes are equal, checking
     * only the left keys is enough: the right list cannot hold extra entries.
     */
    private fun sourceRootsEquals(
      left: List<SourceRootEntity>,
      right: List<SourceRootEntity>
    ): Boolean {
      if (left.size != right.size) return false

      val leftMap = CollectionFactory.createCustomHashingStrategyMap<SourceRootEntity, Int>(
        SourceRootHashStrategy)

      val rightMap = CollectionFactory.createCustomHashingStrategyMap<SourceRootEntity, Int>(
        SourceRootHashStrategy)

      for (it in left) {
        leftMap.set(it, leftMap.getOrDefault(it, 0) + 1)
      }

      for (it in right) {
        rightMap.set(it, rightMap.getOrDefault(it, 0) + 1)
      }

      for ((entry, leftCount) in leftMap) {
        val rightCount = rightMap[entry] ?: return false
        if (rightCount != leftCount) return false
      }

      return true
    }

    /**
     * Returns each supported left root mapped to an equal right root, or null when the filtered
     * roots differ in size or in per-root counts. Roots that are equal to each other collapse into
     * one association.
     */
    private fun contentRootsEquals(
      leftRoots: List<ContentRootEntity>,
      rightRoots: List<ContentRootEntity>,
      leftModule: ModuleEntity,
      rightModule: ModuleEntity
    ): Map<ContentRootEntity, ContentRootEntity>? {
      val left = leftRoots.filter {
        isSupportedSource(it.entitySource, leftModule)
      }

      val right = rightRoots.filter {
        isSupportedSource(it.entitySource, rightModule)
      }


      if (left.size != right.size) return null

      val leftMap = CollectionFactory.createCustomHashingStrategyMap<ContentRootEntity, Int>(
        ContentRootHashStrategy)

      val rightMap = CollectionFactory.createCustomHashingStrategyMap<ContentRootEntity, Pair<Int, ContentRootEntity>>(
        ContentRootHashStrategy)

      for (it in left) {
        leftMap.set(it, leftMap.getOrDefault(it, 0) + 1)
      }

      for (it in right) {
        // Each hit replaces the stored root with the current one, so for two equal right roots R1
        // and R2 the value becomes (2, R2).
        rightMap.set(it, rightMap.getOrDefault(it, 0 to it).first + 1 to it)
      }

      val associations = mutableMapOf<ContentRootEntity, ContentRootEntity>()

      for ((entry, leftCount) in leftMap) {
        val pair = rightMap[entry] ?: return null
        val rightCount = pair.first
        if (rightCount != leftCount) return null
        associations[entry] = pair.second
      }

      return associations
    }

    /**
     * Equal only when the sizes match and every same-index pair passes areEquals. Two empty lists
     * are equal.
     */
    private fun <T> listsEquals(
      left: List<T>, right: List<T>, areEquals: (T, T) -> Boolean
    ): Boolean {
      if (left.size != right.size) return false
      val size = left.size
      for (i in 0 until size) {
        if (!areEquals(left[i], right[i])) return false
      }

      return true
    }
  }
}
