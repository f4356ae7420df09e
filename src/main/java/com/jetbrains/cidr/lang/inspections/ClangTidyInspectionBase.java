package com.jetbrains.cidr.lang.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyAnnotatorExecutionConfig;
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyDiagnostic;
import com.jetbrains.cidr.lang.psi.OCFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An inspection reporting clang-tidy's warnings: those of its checks ({@link #filterRelevant}). In a batch run (Inspect Code)
 * the run's coordinator has the stateless indexer run clang-tidy on the file and gives each inspection its part.
 */
public abstract class ClangTidyInspectionBase extends ClangdInspectionBase {
  /** @return the diagnostics of clang-tidy's run that this inspection reports */
  public abstract @NotNull List<ClangTidyDiagnostic> filterRelevant(@NotNull List<ClangTidyDiagnostic> diagnostics);

  /** @return how clang-tidy runs on the file for this inspection in a batch run, null if it can't */
  public abstract @Nullable ClangTidyAnnotatorExecutionConfig getBatchExecutionConfig(@NotNull VirtualFile file,
                                                                                    @NotNull GlobalInspectionContext context);

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Null outside a global run.
    GlobalInspectionContext context = holder.getGlobalContext();
    return new PsiElementVisitor() {
      @Override
      public void visitFile(@NotNull PsiFile file) {
        // Reports only in a batch run and only for an OCFile, which maps a diagnostic's range to
        // an element.
        if (isOnTheFly || context == null || !(file instanceof OCFile ocFile)) return;
        // All clangd inspections of the run share the coordinator through the context.
        ClangdIndexerBatchInspectionsCoordinator coordinator = ClangdIndexerBatchInspectionsCoordinatorImpl.getOrCreate(context);
        List<ClangTidyDiagnostic> diagnostics = coordinator != null ? coordinator.getClangTidyDiagnostics(file, ClangTidyInspectionBase.this) : null;
        // Null coordinator or diagnostics: nothing is reported for this file.
        if (diagnostics == null) return;
        // A weak-warning inspection keeps that look; any other level takes the highlighting of its
        // severity in the profile.
        ProblemHighlightType type = getDefaultLevel() == HighlightDisplayLevel.WEAK_WARNING
                                    ? ProblemHighlightType.WEAK_WARNING : ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
        for (ClangTidyDiagnostic diagnostic : diagnostics) {
          PsiElement element = ocFile.findElement(diagnostic.getRange());
          // The element found is both start and end of the problem; no quick fixes are offered.
          holder.registerProblem(new ProblemDescriptor(element, element, diagnostic.getMessage(), type, List.of()));
        }
      }
    };
  }
}
