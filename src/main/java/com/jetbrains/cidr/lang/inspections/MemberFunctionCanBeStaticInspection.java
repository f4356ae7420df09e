/*
 * Describes an inspection backed by a clang-tidy check, supplying its check identifier, display
 * name and default severity through overrides of the base class.
 */
package com.jetbrains.cidr.lang.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class MemberFunctionCanBeStaticInspection extends OurClangTidyInspection {
  private static final String CHECK_NAME = "clion-member-function-can-be-static";
  private static final String DISPLAY_NAME = "Member function can be static";

  @Override
  public String getCheckName() {
    // Returns a fixed literal, so every call yields the same check identifier.
    return "clion-member-function-can-be-static";
  }

  @Override
  @Nls
  @NotNull
  public String getDisplayName() {
    return "Member function can be static";
  }

  @Override
  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    // Weak warning is only the default severity, applied until the user chooses another level for
    // this inspection.
    HighlightDisplayLevel level = HighlightDisplayLevel.WEAK_WARNING;
    return level;
  }

}
