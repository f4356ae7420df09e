// Stand-in for the IDE platform's InspectionToolWrapper: an inspection of a profile.
package com.intellij.codeInspection.ex

import com.intellij.codeInspection.InspectionProfileEntry

class InspectionToolWrapper(val tool: InspectionProfileEntry) {
  val shortName: String get() = tool.getShortName()
}
