// Stand-in for the IDE platform's CodeStyleSettingsChangeEvent: the code style of a project changed.
package com.intellij.psi.codeStyle

import com.intellij.openapi.project.Project

class CodeStyleSettingsChangeEvent(val project: Project)
