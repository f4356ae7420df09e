// Stand-in for the IDE platform's InspectionProfileManager: the current profile, holding every inspection the plug-ins register.
package com.intellij.profile.codeInspection

import com.intellij.codeInspection.InspectionProfileEntry
import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.intellij.codeInspection.ex.InspectionToolWrapper
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyKey

open class InspectionProfileManager protected constructor(private val project: Project) {
  val currentProfile: InspectionProfileImpl by lazy {
    InspectionProfileImpl(ApplicationManager.getApplication().plugins.flatMap { it.inspections.values }.map {
      // Makes every inspection at once through its no-argument constructor, unlike the platform,
      // which makes each tool lazily when it is first needed.
      InspectionToolWrapper(Class.forName(it).getDeclaredConstructor().newInstance() as InspectionProfileEntry)
    }, project = project)
  }

  companion object {
    private val KEY =
      NotNullLazyKey.createLazyKey<ProjectInspectionProfileManager, Project>("InspectionProfileManager") { ProjectInspectionProfileManager(it) }

    @JvmStatic
    fun getInstance(project: Project): InspectionProfileManager = InspectionProjectProfileManager.getInstance(project)

    internal fun forProject(project: Project): ProjectInspectionProfileManager = KEY.getValue(project)
  }
}
