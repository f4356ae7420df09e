/*
 * Registers itself with the highlighting pass registrar when constructed, then hands out a
 * file-wide highlighting pass only for OC files. Any other file gets null, so no pass runs for it.
 */
package com.jetbrains.cidr.lang.daemon;

import com.intellij.codeHighlighting.TextEditorHighlightingPass;
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory;
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.psi.OCFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCFileWideHighlighterFactory implements TextEditorHighlightingPassFactory {
  public OCFileWideHighlighterFactory(TextEditorHighlightingPassRegistrar registrar) {
    // Passes no ordering constraints on other passes, asks for no intentions pass after it, and
    // uses -1 for no forced pass id.
    registrar.registerTextEditorHighlightingPass(this, null, null, false, -1);
  }

  @Override
  public @Nullable TextEditorHighlightingPass createHighlightingPass(@NotNull PsiFile file, @NotNull Editor editor) {
    return file instanceof OCFile ? new OCFileWideHighlighterPass((OCFile)file, editor.getDocument()) : null;
  }
}
