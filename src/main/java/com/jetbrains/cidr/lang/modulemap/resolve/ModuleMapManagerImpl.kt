/*
 * Caches module-map modules and the header search roots they are read from, stored as user data on
 * each resolve configuration, or on a project-wide holder when no configuration is given. A
 * request for all modules checks enablement, collects the header search roots, fetches each root's
 * modules through a per-root cache and merges them with a builder. Header search roots come from
 * every language kind's compiler settings, both its search roots and its compiler switches, and
 * each is expanded into possible module-map locations that are cached project-wide. Every
 * workspace change drops all of these caches, so the next call rebuilds them.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.messages.MessageBusConnection
import com.jetbrains.cidr.lang.OCLanguageKindProvider
import com.jetbrains.cidr.lang.modulemap.ModuleMapLog
import com.jetbrains.cidr.lang.modulemap.ModuleMapModules
import com.jetbrains.cidr.lang.modulemap.ModuleMapModulesBuilder
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializationSession
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot
import java.io.File
import java.util.concurrent.ConcurrentMap

class ModuleMapManagerImpl(val project: Project) : ModuleMapManager() {
  private val messageBusConnection: MessageBusConnection = project.messageBus.connect()
  /**
   * Holds the caches used when the configuration is null, and always holds the module-map location
   * cache.
   */
  private val globalCache = UserDataHolderBase() as UserDataHolderEx
  /**
   * Read once at construction, so both passes in buildHeaderSearchRootsForConfiguration use the
   * same kinds.
   */
  private val allLanguageKinds = OCLanguageKindProvider.getAllLanguageKinds()

  /**
   * Each key is used both on configurations and on globalCache, so one key name can hold different
   * data per holder.
   */
  private val MODULES_CACHE_KEY = Key<ConcurrentMap<HeadersSearchRoot, ModuleMapModules>>("MODULES_CACHE")
  private val MODULE_MAP_LOCATIONS_CACHE_KEY = Key<ConcurrentMap<HeadersSearchRoot, Collection<HeadersSearchRoot>>>("MODULE_MAP_LOCATIONS_CACHE")
  private val ALL_MODULES_CACHE_KEY = Key<ModuleMapModules>("ALL_MODULES_CACHE")
  private val HEADER_SEARCH_ROOTS_CACHE_KEY = Key<List<HeadersSearchRoot>>("HEADER_SEARCH_ROOTS_CACHE")

  companion object {
    // Null defers to ModuleMapManagerRequestor; a non-null value forces the answer for every
    // project, root and configuration.
    private var ourIsEnabled: Boolean? = null

    fun isEnabled(project: Project?): Boolean {
      // Throws if the current progress was cancelled, so callers must tolerate a cancellation
      // exception here.
      ProgressManager.checkCanceled()

      return ourIsEnabled ?: ModuleMapManagerRequestor.shouldBuildModuleMaps(project)
    }

    fun isEnabled(root: HeadersSearchRoot, configuration: OCResolveConfiguration?): Boolean {
      ProgressManager.checkCanceled()

      return ourIsEnabled ?: ModuleMapManagerRequestor.shouldBuildModuleMap(root, configuration)
    }

    @JvmStatic
    fun setEnabled(value: Boolean?) {
      ourIsEnabled = value
    }

    // Two threads may both run the calculator; putUserDataIfAbsent returns the value already
    // stored, or null if ours was stored, so every caller gets the single stored result and a
    // losing result is discarded.
    private fun <T : Any> cacheOrGet(dataHolder: UserDataHolderEx, key: Key<T>, calculator: () -> T): T {
      // use putUserDataIfAbsent instead of simple get/put
      // to ensure we don't store mutually inconsistent calculation result
      // (e.g. modules instance that doesn't include modules of specified root)
      dataHolder.getUserData(key)?.let { return it }
      val result = calculator()
      return dataHolder.putUserDataIfAbsent(key, result) ?: result
    }
  }

  init {
    val listener = object : OCWorkspaceListener {
      override fun workspaceChanged(event: OCWorkspaceListener.OCWorkspaceEvent) {
        clearCache()
      }
    }
    // Any workspace event clears every cache, whatever it changed.
    messageBusConnection.subscribe(OCWorkspaceListener.TOPIC, listener)
  }

  override fun getModules(configuration: OCResolveConfiguration?): ModuleMapModules {
    if (!isEnabled(configuration?.project)) return ModuleMapModules.EMPTY
    // The merged result is cached separately from the per-root entries, so clearing only
    // MODULES_CACHE_KEY would leave a stale union.
    return cacheOrGet(getDataHolder(configuration), ALL_MODULES_CACHE_KEY) { buildModuleMapModules(configuration) }
  }

  override fun getModules(configuration: OCResolveConfiguration?, root: HeadersSearchRoot): ModuleMapModules {
    return getModules(configuration, root, null)
  }

  override fun getModules(configuration: OCResolveConfiguration?,
                          root: HeadersSearchRoot,
                          serializationSession: SerializationSession?): ModuleMapModules {

    // Uses the per-root check, not the project check used by the other getModules.
    if (!isEnabled(root, configuration)) return ModuleMapModules.EMPTY

    // A soft map, so entries can be reclaimed under memory pressure and are then rebuilt on the
    // next request.
    val modulesCache = getDataHolder(configuration).putUserDataIfAbsent(MODULES_CACHE_KEY, ContainerUtil.createConcurrentSoftMap())

    // Builds at most one stored entry per root per holder; the function object carries the root,
    // configuration and serialization session.
    return modulesCache.computeIfAbsent(root, ModuleMapManagerImplGetModulesInlinedLetLambda1(root, configuration, serializationSession))
  }

  override fun getHeaderSearchRoots(configuration: OCResolveConfiguration?): List<HeadersSearchRoot> {
    if (!isEnabled(configuration?.project)) return emptyList()

    if (configuration != null) return getHeaderSearchRootsForConfiguration(configuration)

    val workspace = OCWorkspace.getInstance(project)

    // Union of all configurations' roots; the LinkedHashSet drops duplicates and keeps first-seen
    // order, e.g. A gives [r1, r2] and B gives [r2, r3], so the result is [r1, r2, r3].
    return cacheOrGet(globalCache, HEADER_SEARCH_ROOTS_CACHE_KEY) {
      workspace.configurations
        .map { getHeaderSearchRootsForConfiguration(it) }
        .fold(LinkedHashSet()) { acc: LinkedHashSet<HeadersSearchRoot>, roots: List<HeadersSearchRoot> ->
          acc.addAll(roots)
          acc
        }
        .toList()
    }
  }

  private fun buildModuleMapModules(configuration: OCResolveConfiguration?): ModuleMapModules {
    val builder = ModuleMapModulesBuilder()
    // Per-root lookups go through the cached getModules, so roots shared by several calls are
    // built once per holder.
    getHeaderSearchRoots(configuration).forEach { builder.add(getModules(configuration, it)) }
    return builder.build()
  }

  private fun getHeaderSearchRootsForConfiguration(configuration: OCResolveConfiguration): List<HeadersSearchRoot> {
    return cacheOrGet(configuration, HEADER_SEARCH_ROOTS_CACHE_KEY) { buildHeaderSearchRootsForConfiguration(configuration) }
  }

  private fun buildHeaderSearchRootsForConfiguration(configuration: OCResolveConfiguration): List<HeadersSearchRoot> {
    val result = mutableListOf<HeadersSearchRoot>()

    // Appends to a list, so locations reached from two different roots can appear twice.
    fun processor(root: HeadersSearchRoot): Unit {
      ProgressManager.checkCanceled()
      result.addAll(getPossibleModuleMapLocations(root))
    }

    // First pass: search roots of every language kind; distinct skips a root shared by several
    // kinds.
    allLanguageKinds
      .asSequence()
      .flatMap { configuration.getCompilerSettings(it).headersSearchRoots.allRoots.asSequence() }
      .distinct()
      .forEach { processor(it) }

    // Second pass: switches are read inside a read action, null ones are skipped, and the strings
    // left by the next steps are used as file paths for new ModuleMapRoot instances.
    allLanguageKinds
      .asSequence()
      .mapNotNull { ApplicationManager.getApplication().runReadAction(Computable { configuration.getCompilerSettings(it).compilerSwitches }) }
      .flatMap(ModuleMapManagerImplBuildHeaderSearchRootsForConfigurationClosure3)
      .filter(ModuleMapManagerImplBuildHeaderSearchRootsForConfigurationClosure4)
      .map(ModuleMapManagerImplBuildHeaderSearchRootsForConfigurationClosure5)
      .distinct()
      .map { path -> ModuleMapRoot(project, File(path)) }
      .forEach { processor(it) }

    // Locations from search roots come before those from compiler switches.
    return result
  }

  private fun getPossibleModuleMapLocations(headersSearchRoot: HeadersSearchRoot): Collection<HeadersSearchRoot> {
    // Kept on globalCache whatever the configuration, so configurations share expansions of equal
    // roots.
    val cache = globalCache.putUserDataIfAbsent(MODULE_MAP_LOCATIONS_CACHE_KEY, ContainerUtil.createConcurrentSoftMap())

    return cache.computeIfAbsent(headersSearchRoot) { buildPossibleModuleMapLocations(it) }
  }

  private fun buildPossibleModuleMapLocations(headersSearchRoot: HeadersSearchRoot): Collection<HeadersSearchRoot> {
    // The guard avoids building log strings when tracing is off.
    if (ModuleMapLog.LOG.isTraceEnabled)
      ModuleMapLog.LOG.trace("Collecting possible module map locations for ${getSearchRootPath(headersSearchRoot)}")

    val possibleLocations = headersSearchRoot.possibleModuleMapLocations

    if (ModuleMapLog.LOG.isTraceEnabled)
      for (possibleLocation in possibleLocations)
        ModuleMapLog.LOG.trace("  found possible location ${getSearchRootPath(possibleLocation)}")

    return possibleLocations
  }

  /**
   * Falls back to the root's name when it has no virtual file.
   */
  private fun getSearchRootPath(headersSearchRoot: HeadersSearchRoot) =
    headersSearchRoot.virtualFile?.path ?: headersSearchRoot.name

  private fun getDataHolder(configuration: OCResolveConfiguration?): UserDataHolderEx {
    return if (configuration != null) configuration else globalCache
  }

  /**
   * Clears globalCache and only the configurations the workspace lists now; setting a key to null
   * removes its value, so the next get rebuilds it.
   */
  fun clearCache() {
    fun eraser(holder: UserDataHolderEx) {
      holder.putUserData(MODULES_CACHE_KEY, null)
      holder.putUserData(ALL_MODULES_CACHE_KEY, null)
      holder.putUserData(HEADER_SEARCH_ROOTS_CACHE_KEY, null)
      holder.putUserData(MODULE_MAP_LOCATIONS_CACHE_KEY, null)
    }

    eraser(globalCache)
    val workspace = OCWorkspace.getInstance(project)
    workspace.configurations.forEach { eraser(it) }
  }
}
