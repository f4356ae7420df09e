/*
 * Picks the inspection that should report a given clang-tidy diagnostic. An inspection from our
 * own list whose check name exactly equals the diagnostic name is chosen first. Failing that, name
 * prefixes send the diagnostic to the MISRA or the Clazy inspection, and every other name goes to
 * the general clang-tidy inspection.
 */
package com.jetbrains.cidr.lang.daemon.clang.tidy;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.inspections.ClangTidyInspectionBase;
import com.jetbrains.cidr.lang.inspections.OurClangTidyInspection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClangTidyUtil {
  private ClangTidyUtil() {
  }

  @Nullable
  public static ClangTidyInspectionBase findInspectionFromClangTidyDiagnostic(@NotNull ClangTidyDiagnostic diagnostic,
                                                                              @NotNull PsiFile file,
                                                                              @NotNull Project project) {
    // The first inspection whose check name is equal wins, so an exact match beats any prefix rule
    // below.
    for (OurClangTidyInspection inspection : CommonClangTidyUtil.getOurInspections(false, file, project)) {
      if (inspection.getCheckName().equals(diagnostic.getDiagnosticName())) {
        return inspection;
      }
    }
    if (isMisraInspection(diagnostic)) {
      return CommonClangTidyUtil.getMisraInspection(file, project);
    }
    if (isClazyInspection(diagnostic)) {
      return CommonClangTidyUtil.getClazyInspection(file, project);
    }
    return CommonClangTidyUtil.getClangTidyInspection(file, project);
  }

  private static boolean isMisraInspection(@NotNull ClangTidyDiagnostic diagnostic) {
    // Example: a diagnostic named "clion-misra-x" goes to the MISRA inspection.
    return diagnostic.getDiagnosticName().startsWith("clion-misra-");
  }

  private static boolean isClazyInspection(@NotNull ClangTidyDiagnostic diagnostic) {
    // Both "-Wclazy" and "clazy" prefixes are treated as Clazy diagnostics.
    return diagnostic.getDiagnosticName().startsWith("-Wclazy") || diagnostic.getDiagnosticName().startsWith("clazy");
  }
}
