/*
 * Creates, for each file that shouldAnnotate accepts, an annotator pass restricted to clang-tidy
 * diagnostics whose code names one of the IDE's own checks.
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
 * Makes the pass showing what the IDE's own clang-tidy checks ({@code clion-*}), run by clangd, found in a C/C++ file, after the
 * reparsing pass.
 */
public final class OurClangTidyInspectionsViaClangdAnnotatorPassFactory implements TextEditorHighlightingPassFactory {
  public OurClangTidyInspectionsViaClangdAnnotatorPassFactory(@NotNull TextEditorHighlightingPassRegistrar registrar, int reparsingPassId) {
    // This pass is ordered after completion of the reparsing pass rather than the clang errors
    // pass.
    registrar.registerTextEditorHighlightingPass(this, new int[]{reparsingPassId}, null, false, -1);
  }

  @Override
  public @Nullable TextEditorHighlightingPass createHighlightingPass(@NotNull PsiFile file, @NotNull Editor editor) {
    // A diagnostic passes only if all of these hold: its source is "clang-tidy", its code is
    // present as a string (the left side of the Either), and that string starts with "clion-". So
    // "clion-foo" passes, while "bugprone-foo" or a numeric code does not.
    return ClangAnnotatorUtilsKt.shouldAnnotate(file.getProject(), file)
           ? new ClangErrorsAnnotatorPass(file, editor, diagnostic -> "clang-tidy".equals(diagnostic.getSource()) &&
                                                                  diagnostic.getCode() != null && diagnostic.getCode().isLeft() &&
                                                                  diagnostic.getCode().getLeft().startsWith("clion-"))
           : null;
  }
}
