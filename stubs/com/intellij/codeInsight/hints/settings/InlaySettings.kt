// Stand-in for the IDE platform's inlay hints settings page: there is no settings dialog here, so showing it tells the log
// which language's settings were asked for.
package com.intellij.codeInsight.hints.settings

import com.intellij.lang.Language
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

fun showInlaySettings(project: Project, language: Language?, selectItemPredicate: ((Any) -> Boolean)?) {
  Logger.getInstance("#com.intellij.codeInsight.hints.settings").info("Inlay hints settings of ${language?.id ?: "all languages"} for ${project.name}")
}
