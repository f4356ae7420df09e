/*
 * Maps header files to the module-map modules that list them and walks module graphs for one
 * resolve configuration. Header lists are computed once per module and kept in a ResolveCache that
 * is rebuilt when the workspace trackers change; a background queue fills a per-configuration
 * header-to-module index from those lists. findModule fills that index lazily by resolving the
 * headers of every module in the configuration once. Module dependencies come from the disk cache
 * or from scanning imports in each header, and they are cached alongside the resolve cache.
 * processModules streams modules from concurrent coroutines through a channel to a single
 * processor, with ProcessingState deduplicating them.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.util.CachedValueImpl
import com.intellij.util.Processor
import com.intellij.util.concurrency.QueueProcessor
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapModuleSymbol
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbolBuilder
import com.jetbrains.cidr.lang.psi.OCFile
import com.jetbrains.cidr.lang.symbols.cpp.OCIncludeSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCModuleImportSymbol
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.cidr.lang.symbols.symtable.OCSymbolTablesBuildingActivity
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class ModuleMapResolveService(private val project: Project) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): ModuleMapResolveService = ServiceManager.getService(project, ModuleMapResolveService::class.java)

    /**
     * Null means every module name is allowed; otherwise isModuleAllowed accepts only names in the
     * set. It lives in the companion, so it applies to every project's service.
     */
    var allowedModules: Set<String>? = null

    /**
     * Capacity of the channel in doProcess; producers suspend once this many modules are waiting
     * for the processor.
     */
    private const val MODULE_DEPENDENCIES_BUFFER_SIZE = 256
  }

  private val moduleMapManager = ModuleMapManager.getInstance(project)
  private val diskCache = ModuleMapDependenciesDiskCache.getInstance()

  fun isModuleAllowed(name: String): Boolean = allowedModules?.contains(name) ?: true

  /**
   * Holds every resolve-related map; the whole instance is thrown away and recreated when the
   * resolveCache value is invalidated.
   */
  private class ResolveCache {
    private class HeaderCacheUpdateTask(
      val module: ModuleMapModuleSymbol,
      val configuration: OCResolveConfiguration,
      val headers: List<VirtualFile>
    )

    /**
     * Configuration to header to owning module; written only by cacheUpdater, so reads can miss
     * until waitForDeferredCache returns.
     */
    private val myHeaderCache: MutableMap<OCResolveConfiguration, MutableMap<VirtualFile, ModuleMapModuleSymbol>> = ConcurrentHashMap()
    /**
     * Modules whose headers were already queued for a configuration, so each module's headers are
     * indexed at most once per configuration.
     */
    private val myProcessedModules: MutableMap<OCResolveConfiguration, MutableSet<ModuleMapModuleSymbol>> = ConcurrentHashMap()
    /**
     * Keyed by module alone, so header lists are shared by all configurations.
     */
    private val myResolveCache: MutableMap<ModuleMapModuleSymbol, List<VirtualFile>> = ConcurrentHashMap()
    /**
     * Configurations for which findModule has visited every module; after that, an index miss
     * means the header has no module.
     */
    private val myAllProcessed: MutableSet<OCResolveConfiguration> = ConcurrentHashMap.newKeySet()

    /**
     * Tasks run one at a time, off the caller's thread; if two modules list the same header, the
     * task applied last wins.
     */
    private val cacheUpdater = QueueProcessor<HeaderCacheUpdateTask> { task ->
      val headerCache = myHeaderCache.getOrPut(task.configuration) { ConcurrentHashMap() }
      task.headers.forEach { headerCache[it] = task.module }
    }

    fun isAllModulesProcessed(configuration: OCResolveConfiguration): Boolean {
      return configuration in myAllProcessed
    }

    fun setAllModulesProcessed(configuration: OCResolveConfiguration) {
      myAllProcessed.add(configuration)
    }

    operator fun get(file: VirtualFile, configuration: OCResolveConfiguration): ModuleMapModuleSymbol? {
      return myHeaderCache[configuration]?.get(file)
    }

    /**
     * Concurrent callers may both compute; putIfAbsent keeps the first stored list, but each
     * caller returns its own. A null configuration skips the index update.
     */
    fun cacheOrGet(
      module: ModuleMapModuleSymbol,
      configuration: OCResolveConfiguration?,
      headerComputer: (ModuleMapModuleSymbol) -> List<VirtualFile>
    ): List<VirtualFile> {
      val cachedHeaders = myResolveCache[module]
      if (cachedHeaders != null) {
        storeInHeaderCache(module, configuration, cachedHeaders)
        return cachedHeaders
      }
      else {
        val headers = headerComputer(module)
        myResolveCache.putIfAbsent(module, headers)
        storeInHeaderCache(module, configuration, headers)
        return headers
      }
    }

    /**
     * Blocks until every queued task has been applied to myHeaderCache.
     */
    fun waitForDeferredCache() {
      cacheUpdater.waitFor()
    }

    private fun storeInHeaderCache(
      module: ModuleMapModuleSymbol,
      configuration: OCResolveConfiguration?,
      headers: List<VirtualFile>
    ) {
      configuration?.let {
        val set = myProcessedModules.getOrPut(it) { ConcurrentHashMap.newKeySet() }
        val moduleAdded = set.add(module)
        // An empty header list is not queued, but the module is still marked processed.
        if (moduleAdded && headers.isNotEmpty()) cacheUpdater.add(HeaderCacheUpdateTask(module, it, headers))
      }
    }
  }

  /**
   * Recreated whenever the resolve configurations, the source files or the compiler settings
   * change.
   */
  private val resolveCache = CachedValueImpl(CachedValueProvider {
    val modificationTrackers = OCWorkspace.getInstance(project).modificationTrackers
    CachedValueProvider.Result.create(ResolveCache(),
                                      modificationTrackers.resolveConfigurationsTracker,
                                      modificationTrackers.sourceFilesTracker,
                                      modificationTrackers.compilerSettingsTracker)
  })

  /**
   * Depends on resolveCache, so dropping or recomputing the resolve cache also drops cached
   * dependencies.
   */
  private val dependenciesCache = CachedValueImpl(CachedValueProvider {
    CachedValueProvider.Result.create(
      ConcurrentHashMap<ModuleMapModuleSymbol, Collection<ModuleMapModuleSymbol>>(),
      resolveCache)
  })

  /**
   * On a miss, this resolves the headers of every module in the configuration, waits for the index
   * to be filled, marks the configuration complete and looks again. Only the first miss per
   * configuration pays this cost.
   */
  fun findModule(header: VirtualFile, configuration: OCResolveConfiguration): ModuleMapModuleSymbol? {
    val resolveCache = resolveCache.value
    val cached = resolveCache[header, configuration]
    if (cached != null) return cached
    if (resolveCache.isAllModulesProcessed(configuration)) return null
    val modules = moduleMapManager.getModules(configuration)
    modules.modules.forEach {
      module -> getIncludeHeaders(module, configuration)
    }
    resolveCache.waitForDeferredCache()
    resolveCache.setAllModulesProcessed(configuration)
    return resolveCache[header, configuration]
  }

  /**
   * Uses the same rules as getIncludeHeaders but yields paths as written, with umbrella directory
   * entries as "searchPath/name"; nothing is cached.
   */
  fun getIncludeHeaderRelativePaths(module: ModuleMapModuleSymbol): List<String> {
    ProgressManager.checkCanceled()
    return module.collectIncludeHeaders(
      { path: String -> path },
      { searchPath: String, dir: VirtualFile ->
        dir.children?.asSequence()?.map { "$searchPath/${it.name}" }
      })
  }

  /**
   * Paths that module.pathResolver cannot resolve are dropped.
   */
  fun getIncludeHeaders(module: ModuleMapModuleSymbol, configuration: OCResolveConfiguration?): List<VirtualFile> {
    ProgressManager.checkCanceled()
    return resolveCache.value.cacheOrGet(module, configuration) { module ->
      module.collectIncludeHeaders(
        { path: String -> module.pathResolver.resolveHeader(path) },
        { _: String, dir: VirtualFile -> dir.children?.asSequence() })
    }
  }

  /**
   * The umbrella header comes first if it resolves; the umbrella directory's children are used
   * only when it does not. Explicit headers follow. For example, umbrella "A.h" resolving with
   * headers ["B.h", "C.h"] and C unresolved gives [A.h, B.h]. An empty result is the shared
   * emptyList.
   */
  private inline fun <R> ModuleMapModuleSymbol.collectIncludeHeaders(
    resolve: (String) -> R?,
    enumerateChildren: (String, VirtualFile) -> Sequence<R>?
  ): List<R> {
    val answer = ArrayList<R>()
    val umbrellaFile = umbrellaHeader?.let { resolve(it) }
    if (umbrellaFile != null) {
      answer.add(umbrellaFile)
    }
    else {
      umbrellaDir?.let { dir ->
        pathResolver.resolveDir(dir)?.let { dirFile ->
          enumerateChildren(dir, dirFile)?.let {
            answer.addAll(it)
          }
        }
      }
    }
    headers
      .mapNotNullTo(answer) { resolve(it) }
    return if (answer.isEmpty()) emptyList() else Collections.unmodifiableList(answer)
  }

  fun getUmbrellaHeader(module: ModuleMapModuleSymbol): VirtualFile? =
    module.umbrellaHeader?.let { module.pathResolver.resolveHeader(it) }

  /**
   * Tries the in-memory cache, then the disk cache, then a scan of the module's headers.
   */
  fun getModuleDependencies(module: ModuleMapModuleSymbol, configuration: OCResolveConfiguration): Collection<ModuleMapModuleSymbol> {
    OCSymbolTablesBuildingActivity.getInstance(project).assertParsingAndSymbolBuildingAllowed()
    val cache = dependenciesCache.value
    val cached = cache[module]
    if (cached != null) return cached

    val dependenciesFromDiskCache = diskCache.getDependencies(module, configuration)

    if (dependenciesFromDiskCache != null) {
      val transformed = dependenciesFromDiskCache
        .filter { isModuleAllowed(it) }
        .mapNotNull { moduleMapManager.findModule(it, configuration) }
      cache[module] = transformed
      return transformed
    }
    else {
      // The scan records edges for every module whose files it reaches, not only the requested
      // one, so all of them are cached here.
      val dependencies = HashMap<ModuleMapModuleSymbol, MutableSet<ModuleMapModuleSymbol>>()
      calculateModuleDependencies(module, configuration, dependencies)
      for ((key, value) in dependencies) {
        // Skips entries another caller cached first; the existing value is kept.
        if (cache[key] != null) {
          continue
        }
        cache.putIfAbsent(key, Collections.unmodifiableSet(value))
      }
    }
    // A module whose scan found no imports is cached with an empty set, so it is not scanned
    // again.
    return cache[module] ?: cache.putIfAbsent(module, setOf()) ?: setOf()
  }

  private fun calculateModuleDependencies(
    module: ModuleMapModuleSymbol,
    configuration: OCResolveConfiguration,
    importMap: HashMap<ModuleMapModuleSymbol, MutableSet<ModuleMapModuleSymbol>>) {
    val context = ModuleMapSymbolBuilder.createSignatureContext(configuration)!!
    // An inferred module is scanned from its root module's headers.
    val initialModule = if (module.isInferred) module.rootModule else module
    getIncludeHeaders(initialModule, configuration)
      .forEach { header ->
        val headerContext = context.derive()
        if (!headerContext.reserveInclude(header, true)) return@forEach

        val psiHeader = PsiManager.getInstance(project).findFile(header) as? OCFile ?: return@forEach
        val table = FileSymbolTable.forFile(psiHeader, headerContext) ?: return@forEach
        // Each include or module import reached recursively adds an edge from the module owning
        // the importing file to the target's module. Imports without either module are ignored;
        // returning true keeps the traversal going.
        table.processImportsRecursively(headerContext) { symbol ->
          ProgressManager.checkCanceled()
          val targetModule = when (symbol) {
            is OCIncludeSymbol -> symbol.targetFile?.let { findModule(it, configuration) }
            is OCModuleImportSymbol -> moduleMapManager.findModule(symbol.name, configuration)
            else -> null
          } ?: return@processImportsRecursively true
          val sourceModule = symbol.containingFile?.let { findModule(it, configuration) } ?: return@processImportsRecursively true
          importMap.computeIfAbsent(sourceModule) { HashSet() }.add(targetModule)
          true
        }
      }
  }

  /**
   * An unknown module name returns true without calling the processor.
   */
  @JvmOverloads
  fun processModules(
    moduleName: String,
    state: ProcessingState,
    recursive: Boolean = true,
    visitInferredModules: Boolean = true,
    visitExportedModules: Boolean = true,
    processor: Processor<ModuleMapModuleSymbol>
  ): Boolean {
    val module = moduleMapManager.findModule(moduleName, state.configuration)
    return if (module != null) {
      processModules(module, state, recursive, visitInferredModules, visitExportedModules, processor)
    }
    else {
      true
    }
  }

  fun processModules(
    module: ModuleMapModuleSymbol,
    configuration: OCResolveConfiguration,
    recursive: Boolean = true,
    visitInferredModules: Boolean = true,
    visitExportedModules: Boolean = true,
    processor: Processor<ModuleMapModuleSymbol>
  ): Boolean {
    // A fresh ProcessingState, so nothing is deduplicated against earlier walks.
    return processModules(module, ProcessingState(configuration), recursive,
                          visitInferredModules, visitExportedModules, processor)
  }

  fun processModules(
    module: ModuleMapModuleSymbol,
    state: ProcessingState,
    recursive: Boolean = true,
    visitInferredModules: Boolean = true,
    visitExportedModules: Boolean = true,
    processor: Processor<ModuleMapModuleSymbol>
  ): Boolean {
    // Passing the same state into several calls skips modules already visited by earlier ones.
    return ProcessingContext(state, recursive, visitInferredModules, visitExportedModules, processor).doProcess(module)
  }

  internal inner class ProcessingContext(
    internal val state: ProcessingState,
    private val recursive: Boolean = true,
    private val visitInferredModules: Boolean = true,
    private val visitExportedModules: Boolean = true,
    internal val processor: Processor<ModuleMapModuleSymbol>
  ) {
    /**
     * coroutineScope makes the producer close the channel only after every launched child
     * finishes. The consumer loop calls the processor sequentially on the runBlocking thread; a
     * false result cancels producers and returns false. With recursion on, module order is not
     * fixed.
     */
    fun doProcess(initialModule: ModuleMapModuleSymbol): Boolean {
      return runBlocking {
        // Modules are collected concurrently into the channel and handed to the processor one by one
        val channel = Channel<ModuleMapModuleSymbol>(MODULE_DEPENDENCIES_BUFFER_SIZE)
        launch {
          coroutineScope {
            getModules(initialModule, channel, this)
          }
          channel.close()
        }
        for (module in channel) {
          if (!processor.process(module)) {
            coroutineContext.cancelChildren()
            return@runBlocking false
          }
        }
        true
      }
    }

    internal suspend fun getModules(
      module: ModuleMapModuleSymbol,
      channel: Channel<ModuleMapModuleSymbol>,
      scope: CoroutineScope) {
      // The add is the single dedup point: a disallowed or already-seen module is neither sent nor
      // expanded.
      if (isModuleAllowed(module.qualifiedName) && state.processedModules.add(module)) {
        channel.send(module)
      }
      else {
        return
      }
      // Explicit submodules are never visited; inferred ones are visited only if
      // visitInferredModules is set.
      val subModules = module.subModules.values.filter {
        !it.isExplicit && (visitInferredModules || !it.isInferred)
      }
      sendOrEnqueue(subModules, channel, scope)
      if (!visitExportedModules) {
        return
      }
      for (exportedModuleName in module.exportModules) {
        // "*" exports every dependency, which is computed in its own coroutine and only when
        // inferred modules are visited.
        if (exportedModuleName == "*") {
          if (visitInferredModules) {
            scope.launch {
              sendOrEnqueue(getModuleDependencies(module, state.configuration), channel, scope)
            }
          }
        }
        else {
          val exportedModule = findLocalModule(exportedModuleName, module) ?: continue
          sendOrEnqueue(listOf(exportedModule), channel, scope)
        }
      }
    }

    /**
     * When recursive, each module is expanded in its own coroutine. Otherwise only the modules
     * themselves are sent, filtered and deduplicated, without visiting their submodules or
     * exports.
     */
    internal suspend fun sendOrEnqueue(modules: Collection<ModuleMapModuleSymbol>, channel: Channel<ModuleMapModuleSymbol>, scope: CoroutineScope) {
      if (recursive) {
        for (module in modules) {
          scope.launch {
            getModules(module, channel, scope)
          }
        }
      }
      else {
        modules.filter { isModuleAllowed(it.qualifiedName) }
          .filter { state.processedModules.add(it) }
          .forEach { channel.send(it) }
      }
    }

    /**
     * Searches the context's submodules, then each ancestor's, so the nearest match wins; for
     * context A.B and name C, A.B's C beats A's C.
     */
    private fun findLocalModule(moduleName: String, moduleContext: ModuleMapModuleSymbol?): ModuleMapModuleSymbol? {
      var currentModule = moduleContext
      while (currentModule != null) {
        currentModule.findSubModule(moduleName)?.let {
          return it
        }
        currentModule = currentModule.parent
      }
      return null
    }
  }

  /**
   * True clears only the dependencies; false clears the resolve cache, which also invalidates the
   * dependencies. The disk cache is left untouched.
   */
  fun dropCache(implicitDependenciesOnly: Boolean = false) {
    if (implicitDependenciesOnly) {
      dependenciesCache.clear()
    }
    else {
      resolveCache.clear()
    }
  }

  class ProcessingState(val configuration: OCResolveConfiguration) {
    /**
     * Concurrent because producer coroutines add to it at the same time; the Boolean from add
     * decides who sends a module.
     */
    val processedModules: MutableSet<ModuleMapModuleSymbol> = ContainerUtil.newConcurrentSet()
  }
}
