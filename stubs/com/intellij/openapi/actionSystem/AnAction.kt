// Stand-in for the IDE platform's AnAction.
package com.intellij.openapi.actionSystem

abstract class AnAction {
  abstract fun actionPerformed(e: AnActionEvent)
}
