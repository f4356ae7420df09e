package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ClangLanguageServiceUtils {
  private ClangLanguageServiceUtils() {
  }

  /** The folders holding the project's compilation databases: its base folder. */
  public static @NotNull Set<VirtualFile> getProjectRoots(@NotNull Project project) {
    Set<VirtualFile> roots = new HashSet<>();
    String basePath = project.getBasePath();
    VirtualFile base = basePath != null ? LocalFileSystem.getInstance().findFileByPath(basePath) : null;
    if (base != null) roots.add(base);
    return roots;
  }
}
