/*
 * Looks up the clang-tidy, MISRA and Clazy inspections in the project's current inspection
 * profile, and edits clang-tidy check lists. Every lookup goes through findTools, which reads the
 * profile the inspection manager names as current and keeps either all of its tools for the file
 * or only the enabled ones. The check-list helpers split a comma-separated list into trimmed
 * globs. They decide whether a check ends up disabled by scanning back from the last glob, and
 * they append an enabling or disabling glob only when the list would otherwise say the opposite.
 */
package com.jetbrains.cidr.lang.daemon.clang.tidy;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.InspectionManagerBase;
import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.profile.codeInspection.ProjectInspectionProfileManager;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;
import com.jetbrains.cidr.lang.inspections.ClangTidyCheckOption;
import com.jetbrains.cidr.lang.inspections.ClangTidyInspection;
import com.jetbrains.cidr.lang.inspections.ClazyInspection;
import com.jetbrains.cidr.lang.inspections.MisraInspection;
import com.jetbrains.cidr.lang.inspections.OurClangTidyInspection;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The clang-tidy inspections of the current profile and their check lists ("a,-b*,c": later globs override earlier ones).
 */
public final class CommonClangTidyUtil {
  private CommonClangTidyUtil() {
  }

  public static @NotNull String getClangTidyConfig(@NotNull String checks, @NotNull List<ClangTidyCheckOption> checkOptions) {
    return ClangUtils.getClangTidyConfig(checks, checkOptions);
  }

  /**
   * Null when no profile tool has that short name or the tool found is of another class; whether
   * the tool is enabled is not considered.
   */
  public static @Nullable ClangTidyInspection getClangTidyInspection(@Nullable PsiFile file, @NotNull Project project) {
    InspectionProfileEntry tool = findTool(ClangTidyInspection.getInspectionShortName(), false, file, project);
    return tool instanceof ClangTidyInspection ? (ClangTidyInspection)tool : null;
  }

  public static @Nullable MisraInspection getMisraInspection(@NotNull PsiFile file, @NotNull Project project) {
    InspectionProfileEntry tool =
      findTool(MisraInspection.Companion.getInspectionShortName(), false, file, project);
    return tool instanceof MisraInspection ? (MisraInspection)tool : null;
  }

  public static @Nullable ClazyInspection getClazyInspection(@NotNull PsiFile file, @NotNull Project project) {
    InspectionProfileEntry tool =
      findTool(ClazyInspection.getInspectionShortName(), false, file, project);
    return tool instanceof ClazyInspection ? (ClazyInspection)tool : null;
  }

  /**
   * Here the profile key is found by the inspection's id, while findTools looks keys up by short
   * name.
   */
  public static boolean isToolEnabled(LocalInspectionTool inspection, @Nullable PsiFile file, @NotNull Project project) {
    return getCurrentProfile(project).isToolEnabled(HighlightDisplayKey.find(inspection.getID()), file);
  }

  /**
   * Casts the inspection manager to InspectionManagerBase to get the current profile's name, then
   * asks the project's profile manager for the profile with that name.
   */
  private static @NotNull InspectionProfileImpl getCurrentProfile(@NotNull Project project) {
    String currentProfile = ((InspectionManagerBase)InspectionManager.getInstance(project)).getCurrentProfile();
    ProjectInspectionProfileManager profileManager = ProjectInspectionProfileManager.getInstance(project);
    return profileManager.getProfile(currentProfile);
  }

  /**
   * Null wrappers are skipped, and the result keeps the profile's tool order.
   */
  public static @NotNull List<OurClangTidyInspection> getOurInspections(boolean onlyEnabled, @NotNull PsiFile file,
                                                                       @NotNull Project project) {
    List<InspectionToolWrapper> tools = findTools(onlyEnabled, file, project);
    List<OurClangTidyInspection> list = new ArrayList<>();
    for (InspectionToolWrapper tool : tools) {
      if (tool != null && tool.getTool() instanceof OurClangTidyInspection) {
        OurClangTidyInspection toolTool = (OurClangTidyInspection)tool.getTool();
        list.add(toolTool);
      }
    }
    return list;
  }

  /**
   * A linear search in which the first tool whose short name matches wins, with null when none
   * does.
   */
  public static @Nullable InspectionProfileEntry findTool(@NonNls @NotNull String shortName, boolean onlyEnabled,
                                                         @Nullable PsiFile file, @NotNull Project project) {
    for (InspectionToolWrapper tool : findTools(onlyEnabled, file, project)) {
      if (shortName.equals(tool.getShortName())) {
        return tool.getTool();
      }
    }
    return null;
  }

  /**
   * With onlyEnabled false, every tool the profile has for the file is kept.
   */
  public static @NotNull List<InspectionToolWrapper> findTools(boolean onlyEnabled, @Nullable PsiFile file, @NotNull Project project) {
    InspectionProfileImpl profile = getCurrentProfile(project);
    List<InspectionToolWrapper> tools = new ArrayList<>();
    for (InspectionToolWrapper tool : profile.getInspectionTools(file)) {
      if (!onlyEnabled || profile.isToolEnabled(HighlightDisplayKey.find(tool.getShortName()), file)) {
        tools.add(tool);
      }
    }
    return tools;
  }

  /**
   * @return the clang-tidy executable the user chose instead of the one clangd runs, or null
   */
  public static @Nullable String getCustomClangTidyPath() {
    // An empty registry value means no custom executable, so the caller gets null rather than "".
    String path = Registry.stringValue("clion.clang.tidy.executable");
    return StringUtil.isEmpty(path) ? null : path;
  }

  /**
   * A side holding only whitespace counts as empty, so ("  ", "a") gives "a" and ("a", "b") gives
   * "a,b"; non-empty sides are joined untrimmed.
   */
  public static @NotNull String concatClangTidyChecks(@NotNull String checks, @NotNull String moreChecks) {
    if (StringUtil.isEmpty(checks.trim())) return moreChecks;
    if (StringUtil.isEmpty(moreChecks.trim())) return checks;
    return checks + "," + moreChecks;
  }

  /**
   * List.remove drops only the first exact "-name". For example, enableCheck("-modernize-*",
   * "modernize-use-auto") removes nothing, but the wildcard still disables the check, so the
   * result is "-modernize-*,modernize-use-auto".
   */
  public static @NotNull String enableCheck(@NotNull String checks, @NonNls @NotNull String checkName) {
    List<String> options = getTrimmedOptions(checks);
    options.remove("-" + checkName);
    if (isDisabled(options, checkName)) {
      options.add(checkName);
    }
    return StringUtil.join(options, ",");
  }

  /**
   * disableCheck("*", "a") finds no "a" to remove, and "*" still enables it, so "-a" is appended,
   * giving "*,-a". If a check is already disabled, no glob is added.
   */
  public static @NotNull String disableCheck(@NotNull String checks, @NonNls @NotNull String checkName) {
    List<String> options = getTrimmedOptions(checks);
    options.remove(checkName);
    if (!isDisabled(options, checkName)) {
      options.add("-" + checkName);
    }
    return StringUtil.join(options, ",");
  }

  /**
   * Empty pieces are dropped, so " a,,b " gives ["a", "b"]. The result is a mutable ArrayList,
   * which enableCheck and disableCheck then edit.
   */
  public static @NotNull List<String> getTrimmedOptions(@NotNull String checks) {
    List<String> options = new ArrayList<>();
    for (String option : StringUtil.split(checks, ",")) {
      String trimmed = option.trim();
      if (!trimmed.isEmpty()) {
        options.add(trimmed);
      }
    }
    return options;
  }

  /**
   * @return true unless the last glob that matches the check enables it
   */
  public static boolean isDisabled(@NotNull List<String> options, @NonNls @NotNull String checkName) {
    // Scanning from the end gives the last matching glob the final say. If no glob matches, as
    // with an empty list, the check counts as disabled.
    for (int i = options.size() - 1; i >= 0; i--) {
      String option = options.get(i);
      boolean negative = option.startsWith("-");
      // Trimming after the minus lets "- foo" act like "-foo".
      String glob = negative ? option.substring(1).trim() : option;
      // String.matches needs the whole name to match, so "readability-*" matches
      // "readability-braces" but not "clion-readability-x".
      if (checkName.matches(globToRegex(glob))) {
        return negative;
      }
    }
    return true;
  }

  /**
   * Everything except '*' is quoted literally, and each '*' becomes ".*". The -1 limit keeps
   * trailing empty pieces, so "a*" yields "\Qa\E.*\Q\E" and keeps its wildcard, whereas the
   * default split would drop it.
   */
  private static @NotNull String globToRegex(@NotNull String glob) {
    List<String> parts = new ArrayList<>();
    for (String part : glob.split("\\*", -1)) {
      parts.add(Pattern.quote(part));
    }
    return String.join(".*", parts);
  }
}
