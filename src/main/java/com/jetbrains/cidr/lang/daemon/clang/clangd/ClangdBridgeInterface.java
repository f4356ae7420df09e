package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar;
import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.codeInspection.SuppressIntentionAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIdeFacade;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Obfuscator;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Trustworthiness;
import com.jetbrains.cidr.lang.settings.FileExtensionPair;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the clangd integration asks of the IDE it runs in (the application service {@link ClangdBridgeImpl}): which files
 * clangd serves, the facade each clangd kind asks the IDE through, the highlighting passes and what they show.
 */
public interface ClangdBridgeInterface {
  boolean isClangdOnlyMode();

  boolean isClangdKindSupported(@NotNull ClangLanguageService.Kind kind);

  /**
   * reparsingPassId and clangErrorsPassId are the passes the annotator passes run after. The
   * registrar shown passes Pass.UPDATE_ALL for both.
   */
  void registerAnnotatorPassFactories(@NotNull TextEditorHighlightingPassRegistrar registrar, int reparsingPassId, int clangErrorsPassId);

  @NotNull List<FileExtensionPair> getFileExtensions(@NotNull Project project);

  /** Whether clangd serves the file. */
  boolean isSupported(@NotNull VirtualFile vf);

  /**
   * vf may be null. The project user-data override lives in ClangdBridge, not here.
   */
  boolean isClangdShowErrors(@NotNull Project project, @Nullable VirtualFile vf);

  /** The diagnostics of the file that are shown, given how far its compile command can be trusted. */
  @NotNull List<ClangDiagnostic> filterDiagnostics(@NotNull PsiFile file, @NotNull Trustworthiness trustworthiness,
                                                   @NotNull List<ClangDiagnostic> diags);

  boolean isSourceFile(@NotNull VirtualFile vf);

  boolean isHeaderFile(@NotNull VirtualFile vf);

  /** Whether parameter hints are shown in the project's editors. */
  boolean getParameterHints(@NotNull Project project);

  void setParameterHints(@NotNull Project project, boolean value);

  @Nullable Class<? extends InspectionProfileEntry> getClazyInspection();

  @Nullable Class<? extends InspectionProfileEntry> getUnusedIncludesInspection();

  boolean isInProjectSourcesOrLibraries(@NotNull Project project, @NotNull VirtualFile vf);

  /** The fixes suppressing the clang warning of that name at the range of the file. */
  @NotNull List<SuppressIntentionAction> createSuppressActions(@NotNull PsiFile file, @NotNull TextRange range, @NotNull String warningName);

  /**
   * descriptor names the facade. Each kind of clangd service gets its own facade.
   */
  @NotNull ClangIdeFacade createClangIdeFacade(@NotNull @NonNls String descriptor, @NotNull ClangLanguageService.Kind forKind);

  @NotNull Obfuscator createObfuscator();
}
