// Stand-in for the IDE platform's InspectionProfileEntry: an inspection as a profile holds it, by its short name.
package com.intellij.codeInspection

abstract class InspectionProfileEntry {
  open fun getShortName(): String = javaClass.simpleName

  open fun isEnabledByDefault(): Boolean = true
}
