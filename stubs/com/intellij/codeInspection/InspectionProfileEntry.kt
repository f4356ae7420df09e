// Stand-in for the IDE platform's InspectionProfileEntry: an inspection as a profile holds it, by its short name.
package com.intellij.codeInspection

import com.intellij.codeHighlighting.HighlightDisplayLevel

abstract class InspectionProfileEntry {
  /**
   * This keeps the whole simple class name, whereas the platform's drops an "Inspection" suffix.
   */
  open fun getShortName(): String = javaClass.simpleName

  open fun isEnabledByDefault(): Boolean = true

  open fun getDisplayName(): String = getShortName()

  open fun getDefaultLevel(): HighlightDisplayLevel = HighlightDisplayLevel.WARNING
}
