/*
 * Works out the clang-format configuration text that applies to a code file and feeds it into IDE
 * code style settings. Content is cached per anchor PSI file and is invalidated through
 * ClangFormatModificationTracker, which fireClangFormatChanged increments. Files without an anchor
 * fall back to the project root's .clang-format or _clang-format, or to a default LLVM style.
 * setClangFormatEnabled may offer to export the current settings into a new file and may switch to
 * a project scheme before it flips ENABLED. The root directory used for lookup and export comes
 * from the first initialized workspace, or else from the project base path.
 */
package com.jetbrains.clangFormat;

import com.intellij.application.options.CodeStyle;
import com.intellij.application.options.codeStyle.CodeStyleSchemesModel;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NotNullLazyKey;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleScheme;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.psi.codeStyle.modifier.TransientCodeStyleSettings;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.ResourceUtil;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.jetbrains.cidr.lang.OCLanguageUtilsBase;
import com.jetbrains.cidr.lang.daemon.clang.format.ClangDaemonFormatProvider;
import com.jetbrains.cidr.lang.daemon.clang.format.ClangFormatChangeSettingsProvider;
import com.jetbrains.cidr.lang.daemon.clang.format.ClangFormatFileUtils;
import com.jetbrains.cidr.lang.ui.OCLongActionUtil;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;
import com.jetbrains.clangConfig.messages.ClangConfigBundle;
import com.jetbrains.clangFormat.components.ClangFormatModificationTracker;
import com.jetbrains.clangFormat.fus.ClangFormatUsageCollector;
import com.jetbrains.clangFormat.messages.ClangFormatBundle;
import com.jetbrains.clangFormat.settings.ClangFormatSettings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileAlreadyExistsException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.yaml.YAMLFileType;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YamlRecursivePsiElementVisitor;

public final class ClangFormatUtils {
  /**
   * Lazily attaches one CachedValue per PSI file, and it recomputes whenever the shared
   * modification tracker's count changes. Error strings begin with "# Error:" so that
   * isErrorContent recognizes them.
   */
  private static final NotNullLazyKey<CachedValue<String>, PsiFile> CLANG_FORMAT_CONTENT =
    NotNullLazyKey.createLazyKey("CLANG_FORMAT_CONTENT",
                                 (@NotNull PsiFile source) -> {
                                   Project project = source.getProject();
                                   return CachedValuesManager.getManager(project)
                                     .createCachedValue(() -> {
                                                          final VirtualFile vfCodeFile = source.getVirtualFile();
                                                          ClangFormatChangeSettingsProvider provider = findApplicableClangFormatProvider(source);
                                                          // Three outcomes: with no provider, or with an
                                                          // inactive one, an error line naming the file is
                                                          // cached, and only an active provider is asked for
                                                          // the real content.
                                                          final String content = provider == null
                                                                                 ? "# Error: ClangFormat: Has no provider for " + vfCodeFile
                                                                                 : provider.isActive(source.getProject(), source.getFileType())
                                                                                   ? provider.findClangFormatContent(project, vfCodeFile)
                                                                                   : "# Error: ClangFormat: Provider isn't active for " + vfCodeFile;
                                                          return CachedValueProvider.Result
                                                            .create(content, ClangFormatModificationTracker.getInstance());
                                                        },
                                                        false);
                                 });

  /**
   * A null anchor (non-local or scratch file) skips the cache entirely, so every call then reads
   * the project file from disk again or returns the default style.
   */
  public static @NotNull String getContent(@NotNull PsiFile codeFile) {
    final PsiFile file = getAnchorFile(codeFile);

    if (file != null) {
      String optionsOrErrorAsYAML = CLANG_FORMAT_CONTENT.getValue(file).getValue();
      // Clearing the user data drops the whole CachedValue, so the next call builds a fresh one
      // and asks the provider again instead of keeping the communication error until the tracker
      // changes.
      if (ClangDaemonFormatProvider.isClangdCommunicationError(optionsOrErrorAsYAML)) {
        file.putUserData(CLANG_FORMAT_CONTENT, null);
      }
      return optionsOrErrorAsYAML;
    }
    else {
      final VirtualFile vfClangFormat = getProjectClangFormatFile(codeFile.getProject());
      if (vfClangFormat != null) {
        // The source comment line is prepended in both branches, so the result always records
        // which file it came from, even when reading fails.
        String sourceCommentWithNewLine = ClangDaemonFormatProvider.getCFSourceCommentLine(vfClangFormat);
        try {
          return sourceCommentWithNewLine + VfsUtilCore.loadText(vfClangFormat);
        }
        catch (IOException e) {
          // A read failure is turned into error-style YAML rather than thrown, so getContent
          // always returns text.
          return sourceCommentWithNewLine + ClangFormatFileUtils.getErrorStyleFor(e.getMessage());
        }
      }
      return "# The default implementation for the project without .clang-format\n" +
             "BasedOnStyle: LLVM\n";
    }
  }

  /**
   * Only the root directory itself is checked, not its subdirectories. When both names exist,
   * .clang-format wins over _clang-format.
   */
  public static @Nullable VirtualFile getProjectClangFormatFile(@NotNull Project project) {
    final VirtualFile contentRootDir = getClangFormatRootDir(project);
    if (contentRootDir == null) {
      return null;
    }
    VirtualFile vfClangFormat = contentRootDir.findChild(".clang-format");
    if (vfClangFormat == null) {
      vfClangFormat = contentRootDir.findChild("_clang-format");
    }
    return vfClangFormat;
  }

  @Contract(pure = true)
  public static boolean isErrorContent(@NotNull String clangFormatConfigurationContentAsYaml) {
    // Matches the prefix written by CLANG_FORMAT_CONTENT for a missing or inactive provider.
    return clangFormatConfigurationContentAsYaml.startsWith("# Error:");
  }

  public static @NotNull LightVirtualFile getActualClangFormatOptionsFile(@NotNull String clangFormatConfigurationContentAsYaml,
                                                                          @NotNull String clangFormatOptionsTitle) {
    // Builds an in-memory, read-only YAML file so that the PSI manager can parse the configuration
    // text without anything touching disk.
    final LightVirtualFile cfOptions = new LightVirtualFile(ClangConfigBundle.message("cf.title.actual.clang.format", clangFormatOptionsTitle),
                                                            YAMLFileType.YML,
                                                            clangFormatConfigurationContentAsYaml);
    cfOptions.setWritable(false);
    return cfOptions;
  }

  public static @Nullable ClangFormatChangeSettingsProvider findApplicableClangFormatProvider(@NotNull PsiFile source) {
    // Returns null for a disposed project, and in unit-test mode unless
    // setFindClangFormatProviderInTest(true) was called.
    if (!source.getProject().isDisposed() && (
      !ApplicationManager.getApplication().isUnitTestMode() || canFindClangFormatProviderInTest())) {
      return ClangFormatChangeSettingsProvider.findApplicableFormatProvider(source.getProject(), source.getFileType());
    }
    return null;
  }

  public static @Nullable ClangFormatChangeSettingsProvider findActiveClangFormatProvider(@NotNull PsiFile source) {
    ClangFormatChangeSettingsProvider provider = findApplicableClangFormatProvider(source);
    // Combines the lookup with the isActive check, so callers get either an active provider or
    // null.
    return provider != null && provider.isActive(source.getProject(), source.getFileType()) ? provider : null;
  }

  @Contract(pure = true)
  private static boolean canFindClangFormatProviderInTest() {
    return ourFindClangFormatProviderInTest;
  }

  @TestOnly
  public static void setFindClangFormatProviderInTest(boolean canFind) {
    ourFindClangFormatProviderInTest = canFind;
  }

  /**
   * A static flag shared by every test in the JVM, so a test that sets it must reset it or later
   * tests inherit the value.
   */
  private static boolean ourFindClangFormatProviderInTest = false;

  public static void fireClangFormatChanged(@NotNull Project project) {
    // Must run on the EDT. The tracker is incremented first, so every cached CLANG_FORMAT_CONTENT
    // value is stale before settings are synced and listeners are notified.
    ThreadingAssertions.assertEventDispatchThread();
    ClangFormatModificationTracker.getInstance().incModificationCount();
    final CodeStyleSettings codeStyleSettings = CodeStyle.getSettings(project);
    ClangFormatChangeSettingsProvider.syncCurrentClangFormatSettings(project, codeStyleSettings, true);
    CodeStyleSettingsManager.getInstance(project).notifyCodeStyleSettingsChanged();
  }

  public static boolean applySettings(@NotNull ClangFormatChangeSettingsProvider changeSettingsProvider,
                                      @NotNull TransientCodeStyleSettings settings,
                                      @NotNull PsiFile codeFile,
                                      @NotNull String clangFormatConfigurationContentAsYaml,
                                      @NotNull String fileName) {
    // If no PSI file can be obtained for the light YAML file, nothing is applied and the method
    // returns false.
    final PsiFile clangFormat = ((PsiManagerEx)codeFile.getManager()).getFileManager()
      .findFile(getActualClangFormatOptionsFile(clangFormatConfigurationContentAsYaml, fileName));
    boolean isModified = false;
    if (clangFormat != null) {
      final ClangFormatSettings cf = settings.getCustomSettings(ClangFormatSettings.class);
      // Usage is logged whether or not clang-format is enabled.
      ClangFormatUsageCollector.clangFormatActionWithCF.log(codeFile.getProject(), cf.ENABLED);
      if (cf.ENABLED) {
        final Map<String, Object> map = new HashMap<>();

        clangFormat.accept(new YamlRecursivePsiElementVisitor() {
          @Override
          public void visitKeyValue(@NotNull YAMLKeyValue keyValue) {
            // Every key-value pair in the document, nested ones included, lands in one flat map
            // keyed by its key text. For example, BraceWrapping: {AfterClass: true} yields
            // "BraceWrapping" mapped to the mapping's text, plus "AfterClass" mapped to "true". A
            // key text seen twice keeps whichever value was visited last.
            map.put(keyValue.getKeyText(), keyValue.getValueText());
            super.visitKeyValue(keyValue);
          }
        });

        isModified = changeSettingsProvider.applyCollectedSettings(settings, codeFile, map);
      }

      // SOURCE_URL is updated even when clang-format is disabled, so the recorded source follows
      // the content either way.
      final VirtualFile vfClangFormatMaybeWrong = changeSettingsProvider.extractClangFormatFile(clangFormatConfigurationContentAsYaml);
      if (vfClangFormatMaybeWrong != null) {
        final String clangFormatFileURL = ClangFormatFileUtils.getClangFormatFileURL(vfClangFormatMaybeWrong);
        // The |= keeps a true result from applyCollectedSettings; a changed URL alone is also
        // enough to report a modification.
        isModified |= !cf.SOURCE_URL.equals(clangFormatFileURL);
        cf.SOURCE_URL = clangFormatFileURL;
      }
    }
    return isModified;
  }

  /**
   * @return false if the user cancelled, true otherwise
   */
  public static boolean setClangFormatEnabled(@NotNull Project project, boolean clangFormatOn, boolean perProject) {
    // If the requested state already matches ENABLED, nothing happens and true is returned.
    CodeStyleSettings settings = CodeStyle.getSettings(project);
    ClangFormatSettings cfSettings = settings.getCustomSettings(ClangFormatSettings.class);
    if (cfSettings.ENABLED != clangFormatOn) {
      // offer to export the current settings to a new .clang-format file
      if (clangFormatOn &&
          !ApplicationManager.getApplication().isHeadlessEnvironment() &&
          !project.isDefault() &&
          activeFileIsValidAndDoesntHaveClangFormatConfig(project)) {
        // The lambda passed to invokeAndWait cannot assign a local variable, so the cancel result
        // travels back through this mutable holder.
        AtomicBoolean fileCreationIsCancelled = new AtomicBoolean(false);
        ApplicationManager.getApplication().invokeAndWait(
          () -> {
            int dialogResult = MessageDialogBuilder
              .yesNoCancel(ClangFormatBundle.message("cf.create.cf.file.title"), ClangFormatBundle.message("cf.create.cf.file.message"))
              .show(project);
            // Cancel aborts the whole switch, Yes exports the current settings to a file first,
            // and No just continues with enabling.
            if (dialogResult == Messages.CANCEL) {
              fileCreationIsCancelled.set(true);
            }
            else if (dialogResult == Messages.YES) {
              exportSettingsToClangFormatFileAndUpdateSettingsFromIt(project);
            }
          }
        );
        if (fileCreationIsCancelled.get()) {
          return false;
        }
      }

      // After a copy into a new project scheme, the settings are fetched again so that ENABLED is
      // written to the scheme now in effect, not to the old one.
      if (perProject &&
          switchToProjectSchemeIfNeeded(project)) {
        settings = CodeStyle.getSettings(project);
        cfSettings = settings.getCustomSettings(ClangFormatSettings.class);
      }
      cfSettings.ENABLED = clangFormatOn;
      fireClangFormatChanged(project);
      // The change is fired twice: right away, and once more later on the EDT unless the project
      // has been disposed by then.
      ApplicationManager.getApplication().invokeLater(() -> fireClangFormatChanged(project), project.getDisposed());
    }
    return true;
  }

  /**
   * Returns true only when the selected scheme was not a project scheme and has just been copied
   * to the project and applied.
   */
  public static boolean switchToProjectSchemeIfNeeded(@NotNull Project project) {
    final CodeStyleSchemesModel codeStyleSchemesModel = new CodeStyleSchemesModel(project);
    final CodeStyleScheme scheme = codeStyleSchemesModel.getSelectedScheme();
    if (!codeStyleSchemesModel.isProjectScheme(scheme)) {
      codeStyleSchemesModel.copyToProject(scheme);
      codeStyleSchemesModel.apply();
      return true;
    }
    return false;
  }

  /**
   * Walks up through the injection context while the containing file has the same file type, so
   * injected fragments resolve to their host file. The recursion ends when there is no context, or
   * when the container is the file itself or has a different type.
   */
  public static @Nullable PsiFile getAnchorFile(@NotNull PsiFile codeFile) {
    final PsiElement context = codeFile.getContext();
    if (context != null) {
      final PsiFile containerFile = context.getContainingFile();
      if (containerFile != null && containerFile != codeFile && containerFile.getFileType() == codeFile.getFileType()) {
        return getAnchorFile(containerFile);
      }
    }

    final VirtualFile vf = codeFile.getViewProvider().getVirtualFile();
    if (!vf.isInLocalFileSystem() || ScratchUtil.isScratch(vf)) return null;
    return codeFile;
  }

  public static @Nullable VirtualFile getClangFormatRootDir(@NotNull Project project) {
    // An initialized workspace's effective content root takes priority. Only the first workspace
    // in the list is considered.
    final List<CidrWorkspace> workspaces = CidrWorkspace.getInitializedWorkspaces(project);
    if (!workspaces.isEmpty()) {
      final VirtualFile contentRoot = workspaces.get(0).getEffectiveContentRoot();
      if (contentRoot != null) {
        return contentRoot;
      }
    }

    final String projectPath = project.getBasePath();
    if (projectPath != null) {
      return LocalFileSystem.getInstance().findFileByPath(projectPath);
    }
    else {
      return null;
    }
  }

  public static boolean exportSettingsToClangFormatFileAndUpdateSettingsFromIt(@NotNull Project project) {
    final VirtualFile contentRootDir = getClangFormatRootDir(project);
    // Returns false without exporting when no root directory can be found.
    return contentRootDir != null &&
           exportSettingsToClangFormatFileInDirectoryAndUpdateSettingsFromIt(project, contentRootDir);
  }

  public static boolean exportPredefinedSettingsToClangFormatFileAndUpdateSettingsFromIt(@NotNull Project project,
                                                                                         @NotNull @NonNls String fileName) {
    final VirtualFile contentRootDir = getClangFormatRootDir(project);
    // An empty resource text, whether missing or unreadable, makes the method return false before
    // any file is written.
    final String cfContext = getCFContext(fileName);
    if (contentRootDir == null ||
        !contentRootDir.isDirectory() ||
        cfContext.isEmpty()) {
      return false;
    }
    // Attempt 0 writes without overwriting. On FileAlreadyExistsException the user is asked, and
    // Yes leads to attempt 1 with overwrite set to true. A second FileAlreadyExistsException, on
    // any later attempt, returns false without asking again.
    for (int attempt = 0;; attempt++) {
      try {
        return ClangFormatFileUtils.exportTextSettingsToClangFormatFileInDirectory(project, contentRootDir, cfContext, attempt != 0) !=
               null;
      }
      catch (FileAlreadyExistsException e) {
        if (attempt == 0 &&
            MessageDialogBuilder
              .yesNoCancel(ClangFormatBundle.message("cf.overwrite.cf.file.title"), ClangFormatBundle.message("cf.overwrite.cf.file.message"))
              .show(project) == Messages.YES) {
          continue;
        }
        return false;
      }
      catch (Throwable e) {
        // A FileAlreadyExistsException that arrives wrapped as the cause also ends in false, while
        // any other throwable is rethrown.
        if (e.getCause() instanceof FileAlreadyExistsException) {
          return false;
        }
        ExceptionUtil.rethrow(e);
      }
      return false;
    }
  }

  private static @NotNull String getCFContext(@NonNls @NotNull String fileName) {
    try {
      // Looks for the resource configures/<fileName>.yaml through this class's loader.
      final InputStream descriptionStream = ResourceUtil.getResourceAsStream(ClangFormatUtils.class.getClassLoader(), "configures", fileName + ".yaml");
      return descriptionStream == null ? "" : ResourceUtil.loadText(descriptionStream);
    }
    catch (IOException ignored) {
      // ignore
    }
    return "";
  }

  public static boolean exportSettingsToClangFormatFileInDirectoryAndUpdateSettingsFromIt(@NotNull Project project,
                                                                                          @NotNull VirtualFile containerDirForClangFormatFile) {
    // The change is fired only after a successful export, so a failed export leaves caches and
    // settings untouched.
    if (ClangFormatFileUtils.exportSettingsToClangFormatFileInDirectory(project, containerDirForClangFormatFile)) {
      fireClangFormatChanged(project);
      return true;
    }
    return false;
  }

  public static @Nullable VirtualFile getDirectoryForCreationOfClangFormatFileIfPossible(@NotNull Project project,
                                                                                         @NotNull VirtualFile vfFileOrDir) {
    final VirtualFile contentRootDir = getClangFormatRootDir(project);
    // Returns null when no root directory exists or the file lies outside project scope. Otherwise
    // the result is the deepest directory shared by the file and the root.
    if (contentRootDir == null ||
        !ProjectScope.getProjectScope(project).contains(vfFileOrDir)) {
      return null;
    }
    return VfsUtilCore.getCommonAncestor(vfFileOrDir, contentRootDir);
  }

  public static boolean activeFileIsValidAndDoesntHaveClangFormatConfig(@NotNull Project project) {
    final FileEditor fileEditor = FileEditorManager.getInstance(project).getSelectedEditor();
    if (fileEditor == null) {
      return false;
    }
    final VirtualFile virtualFile = fileEditor.getFile();
    if (virtualFile == null ||
        getDirectoryForCreationOfClangFormatFileIfPossible(project, virtualFile) == null) {
      return false;
    }
    final PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
    if (psiFile == null ||
        !OCLanguageUtilsBase.isSupported(psiFile)) {
      return false;
    }
    // The comparison uses identity with Boolean.FALSE. A boxed false from the lambda is that same
    // cached instance, so only a genuine false result counts, and any other result yields false.
    return OCLongActionUtil.execWithTimeoutProgressInDispatchOrEmptyProgressInBg(ClangFormatBundle.message("progressbar.long.clang.settings"), project, () -> {
      return ClangFormatUtils.getContent(psiFile).contains("clang-format-file://");
    }) == Boolean.FALSE;
  }
}
