package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIdeFacade;
import com.jetbrains.cidr.lang.settings.FileExtensionPair;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static access to the IDE's {@link ClangdBridgeInterface}: the application service registered for it, else its defaults.
 */
public final class ClangdBridge {
  public static final Key<Boolean> CLANGD_SHOW_ERRORS_ON = Key.create("CLANGD_SHOW_ERRORS_ON");
  private static final Key<Boolean> PARAMETER_HINTS_ON = Key.create("CLANGD_PARAMETER_HINTS_ON");

  private static final ClangdBridgeInterface DEFAULT = new ClangdBridgeInterface() {
  };

  private ClangdBridge() {
  }

  private static @NotNull ClangdBridgeInterface getInstance() {
    ClangdBridgeInterface bridge = ApplicationManager.getApplication().getServiceIfCreated(ClangdBridgeInterface.class);
    return bridge != null ? bridge : DEFAULT;
  }

  public static boolean isClangdOnlyMode() {
    return getInstance().isClangdOnlyMode();
  }

  public static boolean isClangdKindSupported(@NotNull ClangLanguageService.Kind kind) {
    return getInstance().isClangdKindSupported(kind);
  }

  public static boolean isClangdShowErrors(@NotNull Project project, @Nullable VirtualFile vf) {
    Boolean forced = project.getUserData(CLANGD_SHOW_ERRORS_ON);
    return forced != null ? forced : getInstance().isClangdShowErrors(project, vf);
  }

  public static @NotNull List<FileExtensionPair> getFileExtensions(@NotNull Project project) {
    return getInstance().getFileExtensions(project);
  }

  public static boolean isSupported(@NotNull Project project, @Nullable VirtualFile vf) {
    return vf != null && getInstance().isSupported(vf);
  }

  public static boolean isHeaderFile(@NotNull Project project, @NotNull VirtualFile vf) {
    return getInstance().isHeaderFile(vf);
  }

  public static @Nullable Class<? extends InspectionProfileEntry> getClazyInspection() {
    return getInstance().getClazyInspection();
  }

  /** Whether parameter hints are shown in the project's editors (they are until turned off). */
  public static boolean getParameterHints(@NotNull Project project) {
    return project.getUserData(PARAMETER_HINTS_ON) != Boolean.FALSE;
  }

  public static void setParameterHints(@NotNull Project project, boolean value) {
    project.putUserData(PARAMETER_HINTS_ON, value);
  }

  public static @NotNull ClangIdeFacade createClangIdeFacade(@NotNull @NonNls String descriptor,
                                                            @NotNull ClangLanguageService.Kind forKind) {
    return getInstance().createClangIdeFacade(descriptor, forKind);
  }
}
