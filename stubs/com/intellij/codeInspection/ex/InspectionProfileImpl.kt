// Stand-in for the IDE platform's InspectionProfileImpl: the inspections with their on/off state; [singleTool] names a profile of one.
// A change of a project's profile is published on the project's message bus (ProfileChangeAdapter.TOPIC).
package com.intellij.codeInspection.ex

import com.intellij.codeInsight.daemon.HighlightDisplayKey
import com.intellij.codeInspection.InspectionProfile
import com.intellij.codeInspection.InspectionProfileEntry
import com.intellij.openapi.project.Project
import com.intellij.profile.ProfileChangeAdapter
import com.intellij.psi.PsiElement

class InspectionProfileImpl(val tools: List<InspectionToolWrapper>, override val singleTool: String? = null, private val project: Project? = null) :
  InspectionProfile {
  private val disabled: MutableSet<String> = tools.filter { !it.tool.isEnabledByDefault() && it.shortName != singleTool }.map { it.shortName }.toMutableSet()

  val name: String get() = singleTool ?: "Project Default"

  override fun getInspectionTool(shortName: String, project: Project?): InspectionToolWrapper? = tools.firstOrNull { it.shortName == shortName }

  fun getUnwrappedTool(shortName: String, element: PsiElement?): InspectionProfileEntry? = getInspectionTool(shortName, null)?.tool

  /** The inspections that may run on the element (all of them: no scopes here). */
  fun getInspectionTools(element: PsiElement?): List<InspectionToolWrapper> = tools

  /** Inspections this profile doesn't hold are on. */
  fun isToolEnabled(shortName: String): Boolean = shortName !in disabled

  /**
   * The element is ignored here; the IDE's profile looks up the state for the scope holding the
   * element.
   */
  fun isToolEnabled(key: HighlightDisplayKey?, element: PsiElement?): Boolean = key != null && isToolEnabled(key.shortName)

  fun setToolEnabled(shortName: String, enabled: Boolean) {
    if (enabled) disabled.remove(shortName) else disabled.add(shortName)
    project?.messageBus?.syncPublisher(ProfileChangeAdapter.TOPIC)?.profileChanged(this)
  }
}
