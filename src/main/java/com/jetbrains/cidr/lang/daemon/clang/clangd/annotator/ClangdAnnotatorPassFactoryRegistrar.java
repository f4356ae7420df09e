package com.jetbrains.cidr.lang.daemon.clang.clangd.annotator;

import com.intellij.codeHighlighting.Pass;
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar;
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdBridgeInterface;

import org.jetbrains.annotations.NotNull;

/**
 * Registers clangd's annotator passes with each project's highlighting-pass registrar, after the general highlighting pass (the
 * C/C++ front end's reparsing and clang-errors passes they would follow are not here).
 */
public final class ClangdAnnotatorPassFactoryRegistrar implements TextEditorHighlightingPassFactoryRegistrar {
  @Override
  public void registerHighlightingPassFactory(@NotNull TextEditorHighlightingPassRegistrar registrar, @NotNull Project project) {
    // Both ids are Pass.UPDATE_ALL, so the slow pass and the clang-tidy pass each run after the
    // general highlighting pass.
    ApplicationManager.getApplication().getService(ClangdBridgeInterface.class)
      .registerAnnotatorPassFactories(registrar, Pass.UPDATE_ALL, Pass.UPDATE_ALL);
  }
}
