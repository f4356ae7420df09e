/*
 * Supplies the language-specific callbacks that a clangd-based language service relies on. It
 * decides which files count as sources, headers or supported files, reads project settings for
 * clangd errors and file extensions, and ties parameter hints to the config language. It registers
 * the two annotator pass factories, drops error-severity diagnostics when a file's compilation
 * command is missing or guessed, builds suppression quick fixes, and creates an IDE facade for
 * each service kind. The class holds no state of its own, so each method answers only from its
 * arguments and from global or project settings.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar;
import com.intellij.codeInsight.hints.HintUtilsKt;
import com.intellij.codeInsight.hints.InlayHintsSettings;
import com.intellij.codeInspection.SuppressIntentionAction;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCFileTypeHelpers;
import com.jetbrains.cidr.lang.OCLanguageUtils;
import com.jetbrains.cidr.lang.daemon.OCSuppressionGroup;
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic;
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangErrorsAnnotatorPass;
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangErrorsAnnotatorSlowPassFactory;
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.OurClangTidyInspectionsViaClangdAnnotatorPassFactory;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.AdvancedClangIdeFacadeImpl;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIdeFacade;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIndexerIdeFacadeImpl;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Obfuscator;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ObfuscatorImpl;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Trustworthiness;
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettings;
import com.jetbrains.cidr.lang.inspections.ClazyInspection;
import com.jetbrains.cidr.lang.inspections.OCInspectionBase;
import com.jetbrains.cidr.lang.inspections.OCUnusedIncludeDirectiveInspection;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.quickfixes.OCSuppressClangForCallable;
import com.jetbrains.cidr.lang.quickfixes.OCSuppressClangForFile;
import com.jetbrains.cidr.lang.quickfixes.OCSuppressClangForStatement;
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope;
import com.jetbrains.cidr.lang.settings.FileExtensionPair;
import com.jetbrains.cidr.lang.settings.OCFileExtensionsSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClangdBridgeImpl implements ClangdBridgeInterface {

  @Override
  public boolean isClangdOnlyMode() {
    // Always false here, so callers never take the clangd-only path through this bridge.
    return false;
  }

  @Override
  public boolean isClangdKindSupported(@NotNull ClangLanguageService.Kind kind) {
    // Every kind is accepted, including Indexer, which createClangIdeFacade routes to its own
    // facade type.
    return true;
  }

  /**
   * clangErrorsPassId goes to the error annotator factory and reparsingPassId to the clang-tidy
   * factory, so swapping the arguments would key each pass to the other's id.
   */
  @Override
  public void registerAnnotatorPassFactories(@NotNull TextEditorHighlightingPassRegistrar registrar,
                                             int reparsingPassId, int clangErrorsPassId) {
    // the factories register themselves with the registrar on construction
    //noinspection ResultOfObjectAllocationIgnored
    new ClangErrorsAnnotatorSlowPassFactory(registrar, clangErrorsPassId);
    //noinspection ResultOfObjectAllocationIgnored
    new OurClangTidyInspectionsViaClangdAnnotatorPassFactory(registrar, reparsingPassId);
  }

  @NotNull
  public List<FileExtensionPair> getFileExtensions(@NotNull Project project) {
    // The ordered source/header extension pairs come from the project's code style custom
    // settings, not from ClangdSettings.
    return CodeStyle.getSettings(project).getCustomSettings(OCFileExtensionsSettings.class).FILE_EXTENSION_PAIRS_ORDERED;
  }

  @Override
  public boolean isSupported(@NotNull VirtualFile vf) {
    return OCLanguageUtils.isSupported(vf);
  }

  @Override
  public boolean isClangdShowErrors(@NotNull Project project, @Nullable VirtualFile vf) {
    // getInstance may yield null, so a project without the settings service reads as errors
    // hidden, and vf plays no part in the answer.
    ClangdSettings clangdSettings = ClangdSettings.getInstance(project);
    return clangdSettings != null && clangdSettings.isClangdShowErrors();
  }

  @NotNull
  @Override
  public List<ClangDiagnostic> filterDiagnostics(@NotNull PsiFile file,
                                                 @NotNull Trustworthiness trustworthiness,
                                                 @NotNull List<ClangDiagnostic> diags) {
    // When the compilation command is absent or guessed, error-severity diagnostics are removed
    // while warnings and lower severities pass through; for example, one error and two warnings
    // yield a list of the two warnings.
    if (trustworthiness.hasNoCompilationCommand() || trustworthiness.isCompilationCommandGuessed()) {
      List<ClangDiagnostic> result =
        ContainerUtil.filter(
          diags,
          diag -> {
            boolean isError = diag.getSeverity() == HighlightSeverity.ERROR;
            if (isError) {
              // Each dropped error is still passed to reportSuppressed, so its removal from the
              // result is reported rather than silent.
              ClangErrorsAnnotatorPass.reportSuppressed(file, diag);
              return false;
            }
            return true;
          });
      return result;
    }
    // With a real compilation command the input list itself is returned, with nothing filtered.
    return diags;
  }

  @Override
  public boolean isSourceFile(@NotNull VirtualFile vf) {
    // Only files whose extension is in the source-extension set count as sources, and directories
    // are ruled out before the extension is checked.
    return !vf.isDirectory() && OCFileTypeHelpers.sourceExtensions().contains(vf.getExtension());
  }

  @Override
  public boolean isHeaderFile(@NotNull VirtualFile vf) {
    // Unlike isSourceFile, a non-directory file with no extension at all, such as one named
    // vector, counts as a header.
    return !vf.isDirectory() && (vf.getExtension() == null || OCFileTypeHelpers.headerExtensions().contains(vf.getExtension()));
  }


  @Override
  public boolean getParameterHints(@NotNull Project project) {
    // Hints read as enabled if either the parameter-hints setting or the inlay-hints setting for
    // the config language is on, and both are global, so every project gets the same answer.
    return HintUtilsKt.isParameterHintsEnabledForLanguage(OCLanguageUtils.getConfigLanguage()) ||
           InlayHintsSettings.instance().hintsEnabled(OCLanguageUtils.getConfigLanguage());
  }

  @Override
  public void setParameterHints(@NotNull Project project, boolean value) {
    // Both settings are written because getParameterHints ORs them, and turning off only one would
    // leave the getter reporting true.
    HintUtilsKt.setShowParameterHintsForLanguage(value, OCLanguageUtils.getConfigLanguage());
    InlayHintsSettings.instance().setHintsEnabledForLanguage(OCLanguageUtils.getConfigLanguage(), value);
  }

  @NotNull
  @Override
  public Class<? extends OCInspectionBase> getClazyInspection() {
    return ClazyInspection.class;
  }

  @NotNull
  @Override
  public Class<? extends OCInspectionBase> getUnusedIncludesInspection() {
    return OCUnusedIncludeDirectiveInspection.class;
  }

  @Override
  public boolean isInProjectSourcesOrLibraries(@NotNull Project project, @NotNull VirtualFile vf) {
    return OCSearchScope.isInProjectSourcesOrLibraries(project, vf);
  }

  @NotNull
  @Override
  public List<SuppressIntentionAction> createSuppressActions(@NotNull PsiFile file, @NotNull TextRange range,
                                                             @NotNull String warningName) {
    // The suppression group pairs the fixed tool name "clang" with this diagnostic's warning name.
    OCSuppressionGroup group = new OCSuppressionGroup("clang", warningName);
    OCFile ocFile = OCLanguageUtils.asOCFile(file);
    // A file that does not convert to an OCFile gets no suppress actions at all.
    if (ocFile == null) return Collections.emptyList();
    // Three actions are offered, ordered from widest scope to narrowest: whole file, enclosing
    // callable, then single statement, all sharing one range and group.
    return Arrays.asList(new OCSuppressClangForFile(ocFile, range, group),
                         new OCSuppressClangForCallable(ocFile, range, group),
                         new OCSuppressClangForStatement(ocFile, range, group));
  }

  @NotNull
  public ClangIdeFacade createClangIdeFacade(@NotNull @NonNls String descriptor,
                                             @NotNull ClangLanguageService.Kind forKind) {
    // Only the Indexer kind gets the indexer facade and every other kind gets the advanced one,
    // with a new facade built for the descriptor on each call.
    return
      forKind == ClangLanguageService.Kind.Indexer
      ? new ClangIndexerIdeFacadeImpl(descriptor)
      : new AdvancedClangIdeFacadeImpl(descriptor);
  }

  @NotNull
  @Override
  public Obfuscator createObfuscator() {
    // Each call returns a fresh instance, so callers never share one.
    return new ObfuscatorImpl();
  }

}
