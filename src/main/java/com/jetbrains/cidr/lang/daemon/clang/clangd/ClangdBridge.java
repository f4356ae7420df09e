/*
 * Gives static access to the application service implementing ClangdBridgeInterface. The service
 * is looked up again on each call, and each method forwards to it. Two methods decide part of the
 * answer themselves before forwarding. isClangdShowErrors lets a per-project override win.
 * isSupported answers false for a null file without consulting the service.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIdeFacade;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Trustworthiness;
import com.jetbrains.cidr.lang.settings.FileExtensionPair;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static access to the IDE's {@link ClangdBridgeInterface}: the application service registered for it.
 */
public final class ClangdBridge {
  /**
   * Project user data: when set to true or false, it decides isClangdShowErrors for every file of
   * that project; when unset, the service decides.
   */
  public static final Key<Boolean> CLANGD_SHOW_ERRORS_ON = Key.create("CLANGD_SHOW_ERRORS_ON");

  private ClangdBridge() {
  }

  /**
   * Not cached, so whichever implementation is registered with the application at call time
   * answers.
   */
  private static @NotNull ClangdBridgeInterface getInstance() {
    return ApplicationManager.getApplication().getService(ClangdBridgeInterface.class);
  }

  public static boolean isClangdOnlyMode() {
    return getInstance().isClangdOnlyMode();
  }

  public static boolean isClangdKindSupported(@NotNull ClangLanguageService.Kind kind) {
    return getInstance().isClangdKindSupported(kind);
  }

  public static boolean isClangdShowErrors(@NotNull Project project, @Nullable VirtualFile vf) {
    // For example, if the key is set to false, errors are hidden even where the service would show
    // them. The override is removed by storing null.
    Boolean forced = project.getUserData(CLANGD_SHOW_ERRORS_ON);
    return forced != null ? forced : getInstance().isClangdShowErrors(project, vf);
  }

  public static @NotNull List<FileExtensionPair> getFileExtensions(@NotNull Project project) {
    return getInstance().getFileExtensions(project);
  }

  public static @NotNull List<ClangDiagnostic> filterDiagnostics(@NotNull PsiFile file, @NotNull Trustworthiness trustworthiness,
                                                                @NotNull List<ClangDiagnostic> diags) {
    return getInstance().filterDiagnostics(file, trustworthiness, diags);
  }

  public static boolean isSupported(@NotNull Project project, @Nullable VirtualFile vf) {
    // The null check comes first, so a null file never reaches the service.
    return vf != null && getInstance().isSupported(vf);
  }

  public static boolean isHeaderFile(@NotNull Project project, @NotNull VirtualFile vf) {
    return getInstance().isHeaderFile(vf);
  }

  public static @Nullable Class<? extends InspectionProfileEntry> getClazyInspection() {
    return getInstance().getClazyInspection();
  }

  public static boolean getParameterHints(@NotNull Project project) {
    return getInstance().getParameterHints(project);
  }

  public static void setParameterHints(@NotNull Project project, boolean value) {
    getInstance().setParameterHints(project, value);
  }

  /**
   * Each call builds a facade for the given descriptor and service kind.
   */
  public static @NotNull ClangIdeFacade createClangIdeFacade(@NotNull @NonNls String descriptor,
                                                            @NotNull ClangLanguageService.Kind forKind) {
    return getInstance().createClangIdeFacade(descriptor, forKind);
  }
}
