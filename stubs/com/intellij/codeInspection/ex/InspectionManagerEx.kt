// Stand-in for the IDE platform's InspectionManagerEx: runs the inspections of a profile on a scope and keeps the last run:
// the global ones on the scope, the local ones on each file of the scope that has PSI, not on the fly. What a tool throws is logged
// and the run goes on.
package com.intellij.codeInspection.ex

import com.intellij.analysis.AnalysisScope
import com.intellij.codeInspection.GlobalInspectionContext
import com.intellij.codeInspection.GlobalInspectionTool
import com.intellij.codeInspection.InspectionManagerBase
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager

class InspectionManagerEx(project: Project) : InspectionManagerBase(project) {
  /** The last run, shown as the inspection results. */
  var lastContext: GlobalInspectionContext? = null
    private set

  fun runInspections(scope: AnalysisScope, profile: InspectionProfileImpl): GlobalInspectionContext {
    val context = GlobalInspectionContextBase(project, profile)
    val enabled = profile.tools.filter { profile.isToolEnabled(it.shortName) }
    for (wrapper in enabled) {
      val tool = wrapper.tool as? GlobalInspectionTool ?: continue
      logFailure(tool) { tool.runInspection(scope, this, context) { _, descriptors -> context.addProblems(wrapper.shortName, descriptors.asList()) } }
    }
    val local = enabled.filter { it.tool is LocalInspectionTool }
    if (local.isNotEmpty()) {
      val files = ArrayList<VirtualFile>()
      scope.accept { files.add(it) }
      for (file in files.mapNotNull { PsiManager.getInstance(project).findFile(it) }) {
        for (wrapper in local) {
          val holder = ProblemsHolder(this, file, false, context)
          logFailure(wrapper.tool) { file.accept((wrapper.tool as LocalInspectionTool).buildVisitor(holder, false)) }
          if (holder.results.isNotEmpty()) context.addProblems(wrapper.shortName, holder.results)
        }
      }
    }
    lastContext = context
    return context
  }

  companion object {
    /** Runs what [tool] does, logging what it throws as the IDE does (the host's runs of one inspection go through it too). */
    fun logFailure(tool: Any, run: () -> Unit) {
      try {
        run()
      }
      catch (e: Exception) {
        Logger.getInstance(tool.javaClass).error(e)
      }
    }
  }

  private fun GlobalInspectionContext.addProblems(shortName: String, found: Collection<ProblemDescriptor>) = synchronized(this) {
    problems.getOrPut(shortName) { ArrayList() }.addAll(found)
  }
}
