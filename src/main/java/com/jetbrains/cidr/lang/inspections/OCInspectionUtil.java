package com.jetbrains.cidr.lang.inspections;

import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.openapi.project.Project;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OCInspectionUtil {
  private OCInspectionUtil() {
  }

  /** Turns the inspection of that class on or off in the project's current profile (nothing when there is no such inspection). */
  public static void setInspectionEnabled(@NotNull Project project, @Nullable Class<? extends InspectionProfileEntry> inspectionClass,
                                          boolean enabled) {
    var profile = InspectionProjectProfileManager.getInstance(project).getCurrentProfile();
    for (InspectionToolWrapper wrapper : profile.getTools()) {
      // An exact class match, so subclasses of inspectionClass are not switched; a null class
      // matches nothing.
      if (wrapper.getTool().getClass() == inspectionClass) {
        // Every wrapper of that class is switched, not just the first.
        profile.setToolEnabled(wrapper.getShortName(), enabled);
      }
    }
  }
}
