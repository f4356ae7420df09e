/*
 * Action labelled from the bundle that opens the inlay hints settings for the project and language
 * fixed at construction, ignoring anything in the event.
 */
package com.jetbrains.cidr.lang.daemon.clang.namehint

import com.intellij.codeInsight.hints.settings.showInlaySettings
import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.OCBundle

class ShowTypeHintsSettingsAction(
  val project: Project,
  val language: Language) : AnAction(OCBundle.message("oc.inlay.hints.show.settings")) {

  override fun actionPerformed(e: AnActionEvent) {
    showInlaySettings(project, language, null)
  }
}
