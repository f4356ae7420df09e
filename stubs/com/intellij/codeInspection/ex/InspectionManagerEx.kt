// Stand-in for the IDE platform's InspectionManagerEx: runs the global inspections of a profile on a scope and keeps the last run.
package com.intellij.codeInspection.ex

import com.intellij.analysis.AnalysisScope
import com.intellij.codeInspection.GlobalInspectionContext
import com.intellij.codeInspection.GlobalInspectionTool
import com.intellij.codeInspection.InspectionManager
import com.intellij.openapi.project.Project

class InspectionManagerEx(project: Project) : InspectionManager(project) {
  /** The last run, shown as the inspection results. */
  var lastContext: GlobalInspectionContext? = null
    private set

  fun runInspections(scope: AnalysisScope, profile: InspectionProfileImpl): GlobalInspectionContext {
    val context = GlobalInspectionContext(project, profile)
    for (wrapper in profile.tools.filter { profile.isToolEnabled(it.shortName) }) {
      val tool = wrapper.tool as? GlobalInspectionTool ?: continue
      tool.runInspection(scope, this, context) { _, descriptors ->
        synchronized(context) { context.problems.getOrPut(wrapper.shortName) { ArrayList() }.addAll(descriptors) }
      }
    }
    lastContext = context
    return context
  }
}
