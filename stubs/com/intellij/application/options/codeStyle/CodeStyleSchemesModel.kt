// Stand-in for the IDE platform's CodeStyleSchemesModel: the host keeps one code style per project (CodeStyle.getSettings), so
// the selected scheme is the project's own and there is nothing to copy or apply.
package com.intellij.application.options.codeStyle

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.project.Project
import com.intellij.psi.codeStyle.CodeStyleScheme

class CodeStyleSchemesModel(private val project: Project) {
  fun getSelectedScheme(): CodeStyleScheme = CodeStyleScheme("Project", CodeStyle.getSettings(project))

  fun isProjectScheme(scheme: CodeStyleScheme): Boolean = scheme.codeStyleSettings === CodeStyle.getSettings(project)

  fun copyToProject(scheme: CodeStyleScheme) {}

  fun apply() {}
}
