package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIdeFacade;
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettings;
import com.jetbrains.cidr.lang.settings.FileExtensionPair;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the clangd integration asks of the IDE it runs in. The defaults answer for a plain C/C++ IDE: each clangd kind is
 * supported, files are told by their extensions, errors shown as the settings say.
 */
public interface ClangdBridgeInterface {
  List<FileExtensionPair> DEFAULT_EXTENSIONS = List.of(new FileExtensionPair("cpp", "h"), new FileExtensionPair("cc", "hh"),
                                                       new FileExtensionPair("cxx", "hxx"), new FileExtensionPair("c", "h"),
                                                       new FileExtensionPair("cpp", "hpp"));

  default boolean isClangdOnlyMode() {
    return false;
  }

  default boolean isClangdKindSupported(@NotNull ClangLanguageService.Kind kind) {
    return true;
  }

  default boolean isClangdShowErrors(@NotNull Project project, @Nullable VirtualFile vf) {
    ClangdSettings clangdSettings = ClangdSettings.getInstance(project);
    return clangdSettings != null && clangdSettings.isClangdShowErrors();
  }

  default @NotNull List<FileExtensionPair> getFileExtensions(@NotNull Project project) {
    return DEFAULT_EXTENSIONS;
  }

  /** Whether clangd serves the file: a C/C++ source or header, told by its extension. */
  default boolean isSupported(@NotNull VirtualFile vf) {
    return !vf.isDirectory() && DEFAULT_EXTENSIONS.stream()
      .anyMatch(pair -> pair.mySourceExt.equals(vf.getExtension()) || pair.myHeaderExt.equals(vf.getExtension()));
  }

  default boolean isHeaderFile(@NotNull VirtualFile vf) {
    return !vf.isDirectory() && (vf.getExtension() == null ||
                                 DEFAULT_EXTENSIONS.stream().anyMatch(pair -> pair.myHeaderExt.equals(vf.getExtension())));
  }

  /** The Clazy inspection's class; none in a plain IDE. */
  default @Nullable Class<? extends InspectionProfileEntry> getClazyInspection() {
    return null;
  }

  default @NotNull ClangIdeFacade createClangIdeFacade(@NotNull @NonNls String descriptor, @NotNull ClangLanguageService.Kind forKind) {
    return new ClangIdeFacade() {
    };
  }
}
