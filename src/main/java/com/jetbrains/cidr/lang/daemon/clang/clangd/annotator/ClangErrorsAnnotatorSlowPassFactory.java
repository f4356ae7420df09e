/*
 * Creates, for each file that shouldAnnotate accepts, an annotator pass whose filter takes every
 * diagnostic whose source is not "clang-tidy", so both clangd's own and Clazy's diagnostics appear
 * in it.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.annotator;

import com.intellij.codeHighlighting.TextEditorHighlightingPass;
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory;
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the pass showing clangd's diagnostics of a C/C++ file (but clang-tidy's), run after the clang errors pass.
 */
public final class ClangErrorsAnnotatorSlowPassFactory implements TextEditorHighlightingPassFactory {
  public ClangErrorsAnnotatorSlowPassFactory(@NotNull TextEditorHighlightingPassRegistrar registrar, int clangErrorsPassId) {
    // The pass runs after completion of the pass with clangErrorsPassId; it starts after no other
    // pass, runs no intentions pass afterwards, and lets the registrar pick its id (-1).
    registrar.registerTextEditorHighlightingPass(this, new int[]{clangErrorsPassId}, null, false, -1);
  }

  @Override
  public @Nullable TextEditorHighlightingPass createHighlightingPass(@NotNull PsiFile file, @NotNull Editor editor) {
    // Returning null means the file gets no pass of this kind.
    return ClangAnnotatorUtilsKt.shouldAnnotate(file.getProject(), file)
           ? new ClangErrorsAnnotatorPass(file, editor, diagnostic -> !"clang-tidy".equals(diagnostic.getSource()))
           : null;
  }
}
