package com.jetbrains.cidr.lang.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Includes the file uses nothing of. Clangd finds them (as the IDE facade's {@code UnusedIncludesInspectionMode} says) and the
 * clangd annotator passes show them; the inspection visits nothing itself.
 */
public class OCUnusedIncludeDirectiveInspection extends OCInspectionBase {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Having this inspection on in the profile adds no work here; the visitor reports nothing.
    return new PsiElementVisitor() {
    };
  }
}
