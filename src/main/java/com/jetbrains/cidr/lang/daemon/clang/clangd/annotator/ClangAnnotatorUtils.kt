/*
 * Decides whether clangd annotation runs for a file: the bridge must support it, and the project's
 * highlighting level must allow it.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.annotator

import com.intellij.codeInsight.daemon.impl.analysis.HighlightingLevelManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdBridge

internal fun shouldHighlight(file: PsiFile): Boolean =
  HighlightingLevelManager.getInstance(file.project).shouldHighlight(file)

/**
 * Because && short-circuits, the highlighting level is only queried for files the bridge supports.
 */
internal fun shouldAnnotate(project: Project, file: PsiFile): Boolean =
  ClangdBridge.isSupported(project, file.virtualFile) && shouldHighlight(file)
