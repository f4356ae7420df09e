// Stand-in for the IDE platform's TextConsoleBuilderImpl: makes a project's console view.
package com.intellij.execution.filters

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project

open class TextConsoleBuilderImpl(val project: Project) {
  open val console: ConsoleView get() = ConsoleViewImpl()
}
