package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.lsp4j.Position;
import org.jetbrains.annotations.NotNull;

public final class ClangLanguageServiceUtils {
  private ClangLanguageServiceUtils() {
  }

  /** The folders holding the project's compilation databases: its base folder. */
  public static @NotNull Set<VirtualFile> getProjectRoots(@NotNull Project project) {
    // Empty when the project has no base path or it is not found on the local file system.
    Set<VirtualFile> roots = new HashSet<>();
    String basePath = project.getBasePath();
    VirtualFile base = basePath != null ? LocalFileSystem.getInstance().findFileByPath(basePath) : null;
    if (base != null) roots.add(base);
    return roots;
  }

  /** The LSP position (line, column) of an offset in the document. */
  public static @NotNull Position offset2LspPos(@NotNull Document document, int offset) {
    // The column counts chars from the start of the line holding the offset.
    int line = document.getLineNumber(offset);
    return new Position(line, offset - document.getLineStartOffset(line));
  }

  /** The offset in the document of an LSP position, cut to the document's end. */
  public static int lspPos2Offset(@NotNull Document document, @NotNull Position position) {
    // A line past the last one maps to the document's end.
    if (position.getLine() >= document.getLineCount()) return document.getTextLength();
    return Math.min(document.getLineStartOffset(position.getLine()) + position.getCharacter(), document.getTextLength());
  }
}
