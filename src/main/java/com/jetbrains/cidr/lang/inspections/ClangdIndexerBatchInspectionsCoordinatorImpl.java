/*
 * Runs clangd-based clang-tidy and clazy inspections in batch mode through a stateless clangd
 * indexer, with one coordinator per global inspection context. A request for a file's diagnostics
 * first finds the file's related files, using the execution plan fed by adviseScope. For each of
 * those files not yet cached, it builds indexer tasks from the enabled inspections' configs and
 * schedules them all as one batch; inspections with equal configs share one PendingAnswers.
 * Answers are cached per file and inspection short name, and callers block on the futures inside
 * them. cancel releases in-flight indexer results, and finish logs how many entry files were
 * parsed and how often.
 */
package com.jetbrains.cidr.lang.inspections;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.codeInspection.ex.GlobalInspectionContextBase;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangResultFuture;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ThrowableFunction;
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdIndexerCustomTasks;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdIndexerCustomTasksBuilder;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdIndexerService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionClazyConfigParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClangTidyConfig;
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyDiagnostic;
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClazyAnnotatorExecutionConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

import static com.jetbrains.cidr.util.CidrConcurrentUtilsKt.waitCancelAware;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static java.util.Objects.requireNonNull;

/**
 * Instances are made only through getOrCreate, which stores one per GlobalInspectionContext under
 * INDEXER_RUNNER_KEY.
 */
class ClangdIndexerBatchInspectionsCoordinatorImpl implements ClangdIndexerBatchInspectionsCoordinator {

  private static final @NotNull Logger LOG = Logger.getInstance(ClangdIndexerBatchInspectionsCoordinatorImpl.class);

  private final @NotNull ClangdIndexerService myIndexer;

  private final @NotNull GlobalInspectionContext myContext;

  /**
   * Filled once in the constructor with the context's ClangdInspectionBase tools, leaving out
   * ClazyInspection instances; getDiagnosticsImpl rejects any inspection not in it.
   */
  private final @NotNull Set<ClangdInspectionBase> myEnabledInspections = new HashSet<>();

  /**
   * Result handles still in flight, held so cancel can release them; membership is by identity
   * rather than equals, and the set is synchronized because completion callbacks in
   * scheduleIndexerTasks remove entries, possibly from other threads.
   */
  private final @NotNull Set<ClangResultFuture<Void>> myPendingResults =
    Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

  /**
   * Per file, maps inspection short name to its pending answers; holds at most 4,096 files and
   * drops an entry 10 minutes after its last access, after which a new request rebuilds and
   * reschedules the tasks for that file.
   */
  private final Cache<VirtualFile, Map<String, PendingAnswers>> myAnswersCache =
    Caffeine.newBuilder()
      .maximumSize(4_096)
      .expireAfterAccess(Duration.ofMinutes(10))
      .build();

  /**
   * Counts, per entry file URI, how many times tasks for it were scheduled; finish reads it.
   */
  private final Map<String, Integer> myParseCounters = new ConcurrentHashMap<>();

  /**
   * Filled by adviseScope and queried by computeAnswers for the group of files to batch together.
   */
  private final @NotNull ClangdIndexerExecutionPlan myExecutionPlan = new ClangdIndexerExecutionPlan();

  /**
   * Futures for one file's clang-tidy and clazy results; a null future means that tool was not
   * requested for the config.
   */
  private record PendingAnswers(
    @Nullable CompletableFuture<Supplier<List<ClangTidyDiagnostic>>> clangTidyAnswers,
    @Nullable CompletableFuture<Supplier<List<ClangDiagnostic>>> clazyAnswers
  ) {

    @NotNull
    List<ClangTidyDiagnostic> getClangTidyDiagnostics() throws ExecutionException {
      // Blocks until the future completes, then calls the supplier to get the list; an absent
      // future or a null result from waitCancelAware gives an empty list.
      if (clangTidyAnswers != null) {
        final Supplier<List<ClangTidyDiagnostic>> clangTidyDiagsSupplier = waitCancelAware(clangTidyAnswers, "clangTidyAnswers");
        if (clangTidyDiagsSupplier != null) {
          final List<ClangTidyDiagnostic> clangTidyDiags = clangTidyDiagsSupplier.get();
          return clangTidyDiags;
        }
      }
      return emptyList();
    }

    @NotNull
    List<ClangDiagnostic> getClangDiagnostics() throws ExecutionException {
      // Same pattern as the clang-tidy getter, applied to the clazy future.
      if (clazyAnswers != null) {
        final Supplier<List<ClangDiagnostic>> clangDiagsSupplier = waitCancelAware(clazyAnswers, "clazyAnswers");
        if (clangDiagsSupplier != null) {
          final List<ClangDiagnostic> clangDiags = clangDiagsSupplier.get();
          return clangDiags;
        }
      }
      return emptyList();
    }
  }

  /**
   * Synchronizing on the context makes concurrent callers share one coordinator. When no stateless
   * indexer is available, null is returned and nothing is stored, so a later call tries again; a
   * missing provider throws from requireNonNull.
   */
  static @Nullable ClangdIndexerBatchInspectionsCoordinatorImpl getOrCreate(@NotNull GlobalInspectionContext context) {
    synchronized (context) {
      ClangdIndexerBatchInspectionsCoordinator existingRunner = context.getUserData(INDEXER_RUNNER_KEY);
      if (existingRunner == null) {
        final ClangLanguageServiceProvider provider = requireNonNull(ClangLanguageServiceProvider.getProvider(context.getProject()));
        final ClangdIndexerService indexer = provider.getOrStartStatelessIndexer();
        if (indexer == null) {
          return null;
        }
        existingRunner = new ClangdIndexerBatchInspectionsCoordinatorImpl(indexer, context);
        context.putUserData(INDEXER_RUNNER_KEY, existingRunner);
      }
      return (ClangdIndexerBatchInspectionsCoordinatorImpl)existingRunner;
    }
  }

  /**
   * Hands the whole inspection scope to the execution plan, whose getRelatedFiles later decides
   * which files computeAnswers batches together.
   */
  public void adviseScope(@NotNull Collection<VirtualFile> files) {
    myExecutionPlan.adviseScope(myContext.getProject(), myIndexer.getClangIdeFacade(), files);
  }

  @Override
  public void cancel() {
    final List<ClangResultFuture<Void>> pendingResults;
    // Copying and clearing under the set's lock, then releasing outside it, keeps the lock short;
    // the removal callbacks from scheduleIndexerTasks take the same lock.
    synchronized (myPendingResults) {
      // Create a snapshot
      pendingResults = new ArrayList<>(myPendingResults);
      myPendingResults.clear();
    }
    for (ClangResultFuture<Void> pendingResult : pendingResults) {
      pendingResult.release();
    }
  }

  @Override
  public void finish() {
    // Example: entry URIs a parsed twice and b once log 2 / 3; equal numbers mean no file was
    // parsed more than once.
    final int uniqueParses = myParseCounters.size();
    // An AtomicInteger gives the forEach lambda a mutable total, since a local int could not be
    // reassigned inside it.
    final AtomicInteger totalParses = new AtomicInteger(0);
    myParseCounters.forEach((key, counter) -> totalParses.addAndGet(counter));
    LOG.info("Unique Parses/Total Parses = " + uniqueParses + " / " + totalParses);
  }

  @Override
  public @Nullable List<ClangDiagnostic> getClazyDiagnostics(@NotNull PsiFile file, @NotNull ClazyInspection inspection) {
    return getDiagnosticsImpl(file, inspection, (answers) -> answers.getClangDiagnostics());
  }

  @Override
  public @Nullable List<ClangTidyDiagnostic> getClangTidyDiagnostics(@NotNull PsiFile file, @NotNull ClangTidyInspectionBase inspection) {
    // Inspections with equal configs share one PendingAnswers, so the shared clang-tidy list
    // passes through this inspection's filterRelevant before it is returned.
    return getDiagnosticsImpl(file, inspection, (answers) -> inspection.filterRelevant(answers.getClangTidyDiagnostics()));
  }

  private <T> @Nullable @Unmodifiable List<T> getDiagnosticsImpl(@NotNull PsiFile file,
                                                                 @NotNull ClangdInspectionBase inspection,
                                                                 @NotNull ThrowableFunction<? super PendingAnswers, ? extends @Unmodifiable List<T>, ? extends ExecutionException> diagsProducer) {
    // Null tells the caller no tasks exist for this inspection, since the constructor did not
    // collect it.
    if (!myEnabledInspections.contains(inspection)) {
      LOG.warn("Unexpected inspection: " + inspection.getShortName());
      return null;
    }
    try {
      // The view provider's virtual file is both the cache key and the file the indexer tasks run
      // on.
      final VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
      final PendingAnswers concreteAnswer = computeAnswers(virtualFile, inspection.getShortName());
      // The producer may block until the indexer finishes; an ExecutionException from the future
      // is logged and turned into null.
      return diagsProducer.apply(concreteAnswer);
    }
    catch (ExecutionException ex) {
      LOG.error(ex);
      return null;
    }
  }

  private @NotNull PendingAnswers computeAnswers(@NotNull VirtualFile virtualFile, @NotNull String inspectionShortName) {
    // Related files are requested together so one getAll call builds and schedules tasks for every
    // uncached file in the group at once; the assert requires the group to include the file
    // itself, whose entry is read below.
    final List<VirtualFile> relatedFiles = myExecutionPlan.getRelatedFiles(virtualFile);
    assert relatedFiles.contains(virtualFile);
    // Caffeine's bulk loader receives only the keys not already cached; each gets its own map from
    // short name to answers, while all their tasks go into one shared builder.
    final Map<VirtualFile, Map<String, PendingAnswers>> cachedAnswers = myAnswersCache.getAll(relatedFiles, missingFiles -> {
      final ClangdIndexerCustomTasksBuilder tasksBuilder = new ClangdIndexerCustomTasksBuilder(myIndexer);
      final HashMap<VirtualFile, Map<String, PendingAnswers>> mappings = new HashMap<>();
      for (VirtualFile missingFile : missingFiles) {
        final Map<ClangdInspectionBase, PendingAnswers> rawAnswer = appendIndexerTasks(tasksBuilder, missingFile);
        final Map<String, PendingAnswers> answers = ContainerUtil.map2Map(
          rawAnswer.entrySet(),
          entry-> Pair.create(entry.getKey().getShortName(), entry.getValue())
        );
        mappings.put(missingFile, answers);
      }
      // The batch is scheduled once, after every missing file has added its tasks and before the
      // loader returns, so the cached futures are already backed by a running request.
      final ClangdIndexerCustomTasks tasks = tasksBuilder.create();
      scheduleIndexerTasks(tasks);
      return mappings;
    });
    final PendingAnswers answers = cachedAnswers.get(virtualFile).get(inspectionShortName);
    return answers;
  }

  /**
   * Records compare componentwise, so whether two ExecConfig values collapse into one task depends
   * on their configs' equals; a reused instance always does.
   */
  private static record ExecConfig(
    @Nullable ClangTidyConfig clangTidyConfig,
    @Nullable CLionClazyConfigParams clazyConfig
  ) {
  }

  /**
   * Builds one ExecConfig per enabled inspection for the file; clang-tidy inspections without a
   * batch config are logged and left out, while a clazy inspection without one throws.
   */
  private @NotNull Map<ClangdInspectionBase, ExecConfig> collectTasks(@NotNull VirtualFile file) {
    final Map<ClangdInspectionBase, ExecConfig> tasks = new HashMap<>();
    // Shared by every OurClangTidyInspection: computed from the first one, in set iteration order,
    // that returns a config, then reused so they all map to the same task.
    ExecConfig ourClangTidyExecConfig = null;
    for (ClangdInspectionBase inspection : myEnabledInspections) {
      // This test comes before the ClangTidyInspectionBase branch, so OurClangTidyInspection
      // instances always take the shared-config path.
      if (inspection instanceof OurClangTidyInspection ourClangTidyInspection) {
        if (ourClangTidyExecConfig == null) {
          var inspectionConfig = ourClangTidyInspection.getBatchExecutionConfig(file, myContext);
          if (inspectionConfig != null) {
            // Reading the config runs in a read action that a pending write action can cancel.
            var jsonConfig = ReadAction.computeCancellable(() -> inspectionConfig.getConfig(myContext.getProject()));
            var disableCLionChecks = inspectionConfig.isDisableCLionClangTidyChecks(myContext.getProject());
            var preferClangTidyConfig = inspectionConfig.isPreferClangTidyFilesOverIDESettings(myContext.getProject());
            ourClangTidyExecConfig = new ExecConfig(new ClangTidyConfig(jsonConfig, disableCLionChecks, preferClangTidyConfig), null);
          }
        }
        if (ourClangTidyExecConfig != null) {
          tasks.put(inspection, ourClangTidyExecConfig);
        }
        else {
          LOG.error("Support running inspection via indexer: " + inspection.getShortName());
        }
      }
      else if (inspection instanceof ClazyInspection clazyInspection) {
        final ClazyAnnotatorExecutionConfig inspectionConfig =
          clazyInspection.getBatchExecutionConfig(file, myContext);
        // A clazy inspection must supply a batch config; null fails here instead of being logged.
        requireNonNull(inspectionConfig);
        final String jsonConfig = ReadAction.computeCancellable(() -> inspectionConfig.getConfig(myContext.getProject()));
        tasks.put(inspection, new ExecConfig(null, new CLionClazyConfigParams(jsonConfig)));
      }
      else if (inspection instanceof ClangTidyInspectionBase clangTidyInspection) {
        var inspectionConfig = clangTidyInspection.getBatchExecutionConfig(file, myContext);
        if (inspectionConfig != null) {
          var jsonConfig = ReadAction.computeCancellable(() -> inspectionConfig.getConfig(myContext.getProject()));
          var disableCLionChecks = inspectionConfig.isDisableCLionClangTidyChecks(myContext.getProject());
          var preferClangTidyConfig = inspectionConfig.isPreferClangTidyFilesOverIDESettings(myContext.getProject());
          tasks.put(
            inspection,
            new ExecConfig(new ClangTidyConfig(jsonConfig, disableCLionChecks, preferClangTidyConfig), null)
          );
        }
        else {
          LOG.error("Support running inspection via indexer: " + inspection.getShortName());
        }
      }
      else {
        LOG.error("Unexpected inspection to be run via indexer: " + inspection.getShortName());
      }
    }
    return tasks;
  }

  private @NotNull Map<ClangdInspectionBase, PendingAnswers> appendIndexerTasks(@NotNull ClangdIndexerCustomTasksBuilder tasksBuilder,
                                                                               @NotNull VirtualFile file) {
    final Map<ClangdInspectionBase, ExecConfig> inspection2Config = collectTasks(file);
    final Map<ExecConfig, PendingAnswers> config2Answers = new HashMap<>();
    // Each distinct config adds its clang-tidy and clazy runs for this file once, however many
    // inspections use it.
    for (ExecConfig config : unique(inspection2Config.values())) {
      Map<VirtualFile, CompletableFuture<Supplier<List<ClangTidyDiagnostic>>>> ctAnswers = null;
      if (config.clangTidyConfig != null) {
        // The builder returns futures keyed by file; only this file was passed, so only its entry
        // is kept below.
        ctAnswers = ReadAction.computeCancellable(() -> tasksBuilder.addClangTidy(config.clangTidyConfig.getConfig(), config.clangTidyConfig.getDisableCLionChecks(), config.clangTidyConfig.getPreferClangTidyFiles(), singletonList(file)));
      }
      Map<VirtualFile, CompletableFuture<Supplier<List<ClangDiagnostic>>>> clazyAnswers = null;
      if (config.clazyConfig != null) {
        clazyAnswers = ReadAction.computeCancellable(() -> tasksBuilder.addClazy(config.clazyConfig, singletonList(file)));
      }
      config2Answers.put(
        config,
        new PendingAnswers(
          ctAnswers != null ? ctAnswers.get(file) : null,
          clazyAnswers != null ? clazyAnswers.get(file) : null
        )
      );
    }
    // Joins inspection to config with config to answers, e.g. {A→C, B→C} and {C→P} give {A→P,
    // B→P}, so A and B wait on the same run.
    return transitivize(inspection2Config, config2Answers);
  }

  private void scheduleIndexerTasks(@NotNull ClangdIndexerCustomTasks tasks) {
    // Counters rise once per scheduling, so a file scheduled again after cache eviction or in
    // another batch counts as a repeat parse.
    for (String entryFileUri : tasks.getEntryUris()) {
      myParseCounters.compute(entryFileUri, (key, existing) -> existing == null ? 1 : existing + 1);
    }
    // The callback registers the result handle so cancel can release it, and unregisters it once
    // its future completes, normally or exceptionally.
    myIndexer.runCustomTasks(tasks, result -> {
      final ClangResultFuture<Void> pendingResults = result.iWillNotForgetToCancelTheFuture();
      myPendingResults.add(pendingResults);
      pendingResults.asFuture().whenComplete((res, ex) -> {
        myPendingResults.remove(pendingResults);
      });
    });
  }

  /**
   * HashMap.values() is not a Set, so it is copied into a HashSet, dropping duplicates by equals;
   * a Set passes through as is.
   */
  private static @NotNull Set<ExecConfig> unique(@NotNull Collection<ExecConfig> configs) {
    return configs instanceof Set
           ? (Set<ExecConfig>)configs
           : new HashSet<>(configs);
  }

  /**
   * A key whose middle value has no entry in b2c maps to null.
   */
  private static <A, B, C> @NotNull Map<A, C> transitivize(@NotNull Map<A, B> a2b, @NotNull Map<B, C> b2c) {
    final Map<A, C> a2c = new HashMap<>();
    for (Entry<A, B> a2bEntry : a2b.entrySet()) {
      final C answer = b2c.get(a2bEntry.getValue());
      a2c.put(a2bEntry.getKey(), answer);
    }
    return a2c;
  }

  private ClangdIndexerBatchInspectionsCoordinatorImpl(@NotNull ClangdIndexerService indexer, @NotNull GlobalInspectionContext context) {
    myIndexer = indexer;
    myContext = context;
    // Only a GlobalInspectionContextBase exposes its tools; for any other context the enabled set
    // stays empty and every request returns null.
    if (context instanceof GlobalInspectionContextBase baseContext) {
      myEnabledInspections.addAll(ContainerUtil.mapNotNull(baseContext.getTools().values(),
                                                           tools -> {
                                                             final InspectionProfileEntry tool = tools.getTool().getTool();
                                                             // ClazyInspection tools are skipped here even though
                                                             // they are ClangdInspectionBase, so requests made
                                                             // with them get the unexpected-inspection warning
                                                             // and null.
                                                             if (tool instanceof ClazyInspection) {
                                                               return null;
                                                             }
                                                             return tool instanceof ClangdInspectionBase ? (ClangdInspectionBase)tool : null;
                                                           }));
    }
  }
}
