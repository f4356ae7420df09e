/*
 * Connects a clangd language-server client to IDE state. It maps URLs to virtual files and
 * documents, finds the editors of one project that show a file, builds resolve info and
 * compilation commands, and assembles clang-tidy, Clazy and data-flow analysis settings, either
 * from overrides stored as project user data or from inspection profiles. Runnables passed to
 * sendMessageLater are queued on one thread, and each runs inside a read action that gives way to
 * pending writes and is retried until it completes. Calling stop ends this.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ConcurrencyUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.CidrLogService;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;
import com.jetbrains.cidr.lang.daemon.clang.clangd.EditorOpenRequestId;
import com.jetbrains.cidr.lang.daemon.clang.clangd.OpenRequestId;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionClazyConfigParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionClangDFAConfigParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionClangTidyConfigParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.UnusedIncludesInspectionMode;
import com.jetbrains.cidr.lang.daemon.clang.tidy.CommonClangTidyUtil;
import com.jetbrains.cidr.lang.inspections.ClangTidyCheckOption;
import com.jetbrains.cidr.lang.inspections.ClangTidyInspection;
import com.jetbrains.cidr.lang.inspections.ClazyInspection;
import com.jetbrains.cidr.lang.inspections.MisraInspection;
import com.jetbrains.cidr.lang.inspections.OurClangTidyInspection;
import com.jetbrains.cidr.lang.inspections.dfa.OCDFAInspectionConfigUtil;
import com.jetbrains.cidr.lang.settings.DfaMemoryLeakSettings;
import com.jetbrains.cidr.lang.workspace.OCLanguageKindCalculatorBase;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurations;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClangIdeFacadeImpl implements ClangIdeFacade {
  /**
   * A single-thread executor, so queued messages run one at a time in the order they were
   * submitted. After stop shuts it down, new runnables are dropped and the retry loops exit.
   */
  @NotNull private final ExecutorService myMessagingService;

  public ClangIdeFacadeImpl(@NotNull @NonNls String descriptor) {
    // The descriptor is used only in the thread name, so separate instances can be told apart in
    // thread dumps.
    myMessagingService = ConcurrencyUtil.newSingleThreadExecutor("ClangdMessagingThread [" + descriptor + "]");
  }

  @Override
  @Nullable
  public VirtualFile getVirtualFile(@NotNull @NonNls String url) {
    return VirtualFileManager.getInstance().findFileByUrl(url);
  }

  @Override
  @Nullable
  public Document getDocument(@NotNull VirtualFile file) {
    return FileDocumentManager.getInstance().getDocument(file);
  }

  @Override
  @NotNull
  public List<OpenRequestId> getOpenRequests(@NotNull Project project, @NotNull VirtualFile file) {
    // getCachedDocument does not load a document. A file with no loaded document yields an empty
    // list and nothing is loaded.
    Document document = FileDocumentManager.getInstance().getCachedDocument(file);
    // Editors are matched to the project by identity, so editors of the same document in other
    // open projects are left out. Each matching editor becomes its own EditorOpenRequestId.
    return document != null
        ? EditorFactory.getInstance()
            .editors(document)
            .filter(editor -> editor.getProject() == project)
            .map(editor -> new EditorOpenRequestId(editor))
            .collect(Collectors.toList())
        : Collections.emptyList();
  }

  @Override
  public boolean isModified(@NotNull VirtualFile file) {
    final FileDocumentManager fileDocManager = FileDocumentManager.getInstance();
    return fileDocManager.isFileModified(file);
  }

  @Override
  @Nullable
  public ClangFileFacade getFileFacade(@NotNull VirtualFile file) {
    Document document = getDocument(file);
    // If the document manager gives no document for the file, no facade is built and callers get
    // null.
    if (document == null) {
      return null;
    }

    return getFileFacade(file, document);
  }

  @Override
  @NotNull
  public ClangFileFacade getFileFacade(@NotNull VirtualFile file, @NotNull Document document) {
    // The facade holds only the document, and a new one is made on every call.
    return new ClangFileFacadeImpl(document);
  }

  @NotNull
  protected Pair<@Nullable OCResolveConfiguration, @Nullable OCLanguageKind> getResolveConfigurationAndKindForFile(@NotNull Project project, @NotNull VirtualFile vf) {
    // Picks the preselected configuration, or else a suitable one, among the workspace
    // configurations that include the file. The language kind comes only from the file name's
    // extension.
    List<OCResolveConfiguration> configs = OCWorkspace.getInstance(project).getConfigurationsForFile(vf);
    OCResolveConfiguration resolveConfig =
        OCResolveConfigurations.findPreselectedOrSuitableConfiguration(project, configs).first;
    OCLanguageKind kind = OCLanguageKindCalculatorBase.calculateMinimalKindByExtension(project, vf.getName());
    return Pair.create(resolveConfig, kind);
  }

  @Override
  @NotNull
  public CompletableFuture<ClangUtils.@Nullable ResolveInfo> getResolveInfoForFile(@NotNull Project project, @NotNull VirtualFile vf) {
    Pair<OCResolveConfiguration, OCLanguageKind> configAndKind = getResolveConfigurationAndKindForFile(project, vf);
    OCResolveConfiguration config = configAndKind.first;
    OCLanguageKind kind = configAndKind.second;
    ClangUtils.ResolveInfo resolveInfo = null;
    // A ResolveInfo is built only when both a configuration and a kind were found. Otherwise the
    // future completes with null.
    if (config != null && kind != null) {
      resolveInfo = new ClangUtils.ResolveInfo(config, vf, kind, false);
    }
    // The future is already complete, so overriding getResolveConfigurationAndKindForFile in a
    // subclass is the way to change the lookup.
    return CompletableFuture.completedFuture(resolveInfo);
  }

  @Override
  public CompletableFuture<@Nullable ClangdCompilationCommand>
  getCompilationCommandAsync(@NotNull ClangUrlConverter converter,
                             @NotNull Project project,
                             @NotNull VirtualFile file,
                             @NotNull String pathToMacrosFile,
                             @NotNull Cpp20ModulesContext cpp20ModulesContext) {
    // Because the resolve future is already complete, thenApply runs getCompilationCommand right
    // away on the calling thread. A null resolve info is passed through to it.
    return getResolveInfoForFile(project, file)
        .thenApply(ri -> ClangUtils.getCompilationCommand(converter, project, file, pathToMacrosFile, cpp20ModulesContext, ri));
  }

  @Override
  @Nullable
  public UnusedIncludesInspectionMode getUnusedIncludesInspectionMode(@NotNull Project project, @NotNull VirtualFile file) {
    // The same mode is returned whatever the project or file.
    return UnusedIncludesInspectionMode.RemoveNotDirectlyUsed;
  }

  @Override
  @Nullable
  public CLionClazyConfigParams getClazyConfig(@NotNull Project project, @NotNull VirtualFile file) {
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile == null) {
      ClangUtils.warnClangd(CidrLogService.LOG, "Failed to get OCPsiFile for file " + file.getPath());
      return null;
    }

    ClazyInspection inspection = CommonClangTidyUtil.getClazyInspection(psiFile, project);
    // A Clazy config is returned only when the inspection exists and is enabled for this file.
    // Otherwise the result is null.
    return inspection != null && CommonClangTidyUtil.isToolEnabled(inspection, psiFile, project)
           ? new CLionClazyConfigParams(inspection.getClazyChecks()) : null;
  }

  @Override
  public ClionClangDFAConfigParams getDFAOptions(@NotNull Project project, @NotNull VirtualFile file) {
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);

    // Project user data overrides the profile. A present Optional, even an empty one, ends the
    // lookup, and an empty Optional gives null. Only an unset key falls through to the inspection
    // settings.
    Optional<ClionClangDFAConfigParams> dfaConfigParams = project.getUserData(CLANG_DFA_CONFIG);
    if (dfaConfigParams != null) {
      return dfaConfigParams.orElse(null);
    }

    // A file with no PSI, or with clangd DFA turned off, gets null.
    if (psiFile != null && OCDFAInspectionConfigUtil.isClangdDFAEnabled(psiFile)) {
      return new ClionClangDFAConfigParams(
        OCDFAInspectionConfigUtil.isInspectHeaderFunctionsMode(psiFile),
        OCDFAInspectionConfigUtil.getStatementsCntLimit(psiFile),
        DfaMemoryLeakSettings.INSTANCE.getAllocatingFunctions(),
        DfaMemoryLeakSettings.INSTANCE.getDeallocatingFunctions());
    }

    return null;
  }


  @Override
  @Nullable
  public ClionClangTidyConfigParams getClangTidyConfig(@NotNull Project project, @NotNull VirtualFile file) {
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile == null) {
      ClangUtils.warnClangd(CidrLogService.LOG, "Failed to get OCPsiFile for file " + file.getPath());
      return null;
    }

    ClangTidyInspection inspection = CommonClangTidyUtil.getClangTidyInspection(psiFile, project);
    if (inspection == null) {
      ClangUtils.warnClangd(CidrLogService.LOG, "Failed to get 'preferClangTidyFilesOverIDESettings' option, default one will be used");
    }
    // When the inspection is missing, preferring .clang-tidy files over IDE settings defaults to
    // false.
    boolean preferClangTidyFiles = inspection != null && inspection.isPreferClangTidyFilesOverIDESettings();

    // Both configs are always computed. The result is null only when both are null or empty
    // strings.
    String clangTidyConfig = getClangTidyConfig(project, psiFile, false);
    String ourClangTidyConfig = getClangTidyConfig(project, psiFile, true);

    return StringUtil.isEmpty(clangTidyConfig) && StringUtil.isEmpty(ourClangTidyConfig)
           ? null
           : new ClionClangTidyConfigParams(ourClangTidyConfig, clangTidyConfig, preferClangTidyFiles);
  }

  @Nullable
  private static String getClangTidyConfig(Project project, PsiFile file, Boolean takeOurClangTidyConfig) {
    // The flag chooses between the IDE's own check set (CLION_CLANG_TIDY_CONFIG) and the regular
    // clang-tidy set (CLANG_TIDY_CONFIG).
    String forcedConfig = takeOurClangTidyConfig
                          ? project.getUserData(CLION_CLANG_TIDY_CONFIG)
                          : project.getUserData(CLANG_TIDY_CONFIG);

    // Forced check options are read only for the IDE's own config. For the regular one an empty
    // option list is used.
    List<ClangTidyCheckOption> forcedOptions = takeOurClangTidyConfig ? project.getUserData(CLION_CLANG_TIDY_OPTIONS) : null;
    // A forced config from user data wins over everything below, including the clangd switch and
    // the custom-path check.
    if (forcedConfig != null) {
      return CommonClangTidyUtil.getClangTidyConfig(forcedConfig, forcedOptions != null ? forcedOptions : ContainerUtil.emptyList());
    }
    // Without a forced config, nothing is produced when clang-tidy via clangd is off or a custom
    // clang-tidy binary is set.
    if (!ClangUtils.isClangTidyViaClangdOn(project) || CommonClangTidyUtil.getCustomClangTidyPath() != null) {
      return null;
    }

    if (takeOurClangTidyConfig) {
      List<OurClangTidyInspection> ourClangTidyInspections = CommonClangTidyUtil.getOurInspections(true, file, project);
      // Starts with "-*" so that every check is disabled and only the listed ones turn back on.
      // For example, inspections with checks a and b give "-*,a,b".
      List<String> checks = new SmartList<>("-*");
      checks.addAll(ContainerUtil.map(ourClangTidyInspections, OurClangTidyInspection::getCheckName));

      List<ClangTidyCheckOption> checkOptions = new ArrayList<>();
      // Options from all of the IDE's own inspections are gathered in list order into one list.
      for (OurClangTidyInspection inspection : ourClangTidyInspections) {
        checkOptions.addAll(inspection.getClangTidyCheckOptions());
      }
      MisraInspection misraInspection = CommonClangTidyUtil.getMisraInspection(file, project);
      // The MISRA checks string is added as one more comma-joined entry, but only when the MISRA
      // inspection is enabled for this file.
      if (misraInspection != null && CommonClangTidyUtil.isToolEnabled(misraInspection, file, project)) {
        checks.add(misraInspection.getAllMisraChecks());
      }
      return CommonClangTidyUtil.getClangTidyConfig(StringUtil.join(checks, ","), checkOptions);
    }

    ClangTidyInspection clangTidyInspection = CommonClangTidyUtil.getClangTidyInspection(file, project);
    if (clangTidyInspection != null) {
      // A regular clang-tidy inspection that is disabled for this file yields no config, not a
      // default one.
      if (!CommonClangTidyUtil.isToolEnabled(clangTidyInspection, file, project)) {
        return null;
      }
      // Adds "-clion-*" to the profile's checks so that clion-* checks stay out of the regular
      // config.
      String checks = CommonClangTidyUtil.concatClangTidyChecks(clangTidyInspection.getClangTidyChecks(), "-clion-*");
      return CommonClangTidyUtil.getClangTidyConfig(checks, clangTidyInspection.getClangTidyCheckOptions());
    }
    // With no inspection found, the config only disables clion-* checks and carries no options.
    return CommonClangTidyUtil.getClangTidyConfig("-clion-*", ContainerUtil.emptyList());
  }

  @Override
  @Nullable
  public Long getPsiModificationCounter(@NotNull Project project) {
    PsiModificationTracker psiModificationTracker = PsiModificationTracker.getInstance(project);
    // If there is no tracker, the result is null rather than a counter value.
    return psiModificationTracker != null
           ? psiModificationTracker.getModificationCount()
           : null;
  }

  @Override
  public void sendMessageLater(@NotNull Runnable runnable) {
    // After stop, the runnable is dropped silently and is not queued.
    if (!myMessagingService.isShutdown()) {
      myMessagingService.execute(() -> {
        // retry the read action until it completes without being cancelled by a pending write action
        while (!myMessagingService.isShutdown()) {
          // This returns true only when the runnable finished. If a write action cancels it, the
          // next pass starts it again from the beginning, so the runnable must tolerate being
          // stopped partway and re-run.
          if (ProgressIndicatorUtils.runInReadActionWithWriteActionPriority(runnable)) {
            break;
          }
          // Waits until pending writes have run before retrying, so the loop does not spin against
          // a writer that is waiting.
          ProgressIndicatorUtils.yieldToPendingWriteActions();
        }
      });
    }
  }

  @Override
  public void stop() {
    // shutdown does not wait. Tasks already queued still start, but their loops see the shutdown
    // flag first and exit without running their runnable, so those pending messages are discarded.
    this.myMessagingService.shutdown();
  }
}
