package com.jetbrains.cidr.lang.daemon.clang.tidy;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.InspectionManagerBase;
import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.openapi.project.Project;
import com.intellij.profile.codeInspection.ProjectInspectionProfileManager;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.inspections.ClangTidyInspectionBase;
import com.jetbrains.cidr.lang.inspections.ClazyInspection;
import com.jetbrains.cidr.lang.inspections.MisraInspection;
import com.jetbrains.cidr.lang.inspections.OurClangTidyInspection;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClangTidyUtil {
  private ClangTidyUtil() {
  }

  public static @Nullable MisraInspection getMisraInspection(@NotNull PsiFile file, @NotNull Project project) {
    InspectionProfileEntry tool =
      CommonClangTidyUtil.findTool(MisraInspection.Companion.getInspectionShortName(), false, file, project);
    return tool instanceof MisraInspection ? (MisraInspection)tool : null;
  }

  public static @Nullable ClazyInspection getClazyInspection(@NotNull PsiFile file, @NotNull Project project) {
    InspectionProfileEntry tool =
      CommonClangTidyUtil.findTool(ClazyInspection.getInspectionShortName(), false, file, project);
    return tool instanceof ClazyInspection ? (ClazyInspection)tool : null;
  }

  public static boolean isToolEnabled(LocalInspectionTool inspection, @Nullable PsiFile file, @NotNull Project project) {
    String currentProfile = ((InspectionManagerBase)InspectionManager.getInstance(project)).getCurrentProfile();
    ProjectInspectionProfileManager profileManager = ProjectInspectionProfileManager.getInstance(project);
    InspectionProfileImpl profile = profileManager.getProfile(currentProfile);
    return profile.isToolEnabled(HighlightDisplayKey.find(inspection.getID()), file);
  }

  public static @NotNull List<OurClangTidyInspection> getOurInspections(boolean onlyEnabled, @NotNull PsiFile file,
                                                                       @NotNull Project project) {
    List<InspectionToolWrapper<?, ?>> tools = CommonClangTidyUtil.findTools(onlyEnabled, file, project);
    List<OurClangTidyInspection> list = new ArrayList<>();
    for (InspectionToolWrapper<?, ?> tool : tools) {
      if (tool != null && tool.getTool() instanceof OurClangTidyInspection) {
        OurClangTidyInspection toolTool = (OurClangTidyInspection)tool.getTool();
        list.add(toolTool);
      }
    }
    return list;
  }

  @Nullable
  public static ClangTidyInspectionBase findInspectionFromClangTidyDiagnostic(@NotNull ClangTidyDiagnostic diagnostic,
                                                                              @NotNull PsiFile file,
                                                                              @NotNull Project project) {
    for (OurClangTidyInspection inspection : getOurInspections(false, file, project)) {
      if (inspection.getCheckName().equals(diagnostic.getDiagnosticName())) {
        return inspection;
      }
    }
    if (isMisraInspection(diagnostic)) {
      return getMisraInspection(file, project);
    }
    if (isClazyInspection(diagnostic)) {
      return getClazyInspection(file, project);
    }
    return CommonClangTidyUtil.getClangTidyInspection(file, project);
  }

  private static boolean isMisraInspection(@NotNull ClangTidyDiagnostic diagnostic) {
    return diagnostic.getDiagnosticName().startsWith("clion-misra-");
  }

  private static boolean isClazyInspection(@NotNull ClangTidyDiagnostic diagnostic) {
    return diagnostic.getDiagnosticName().startsWith("-Wclazy") || diagnostic.getDiagnosticName().startsWith("clazy");
  }
}
