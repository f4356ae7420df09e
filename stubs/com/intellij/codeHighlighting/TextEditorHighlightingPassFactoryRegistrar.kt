// Stand-in for the IDE platform's TextEditorHighlightingPassFactoryRegistrar: a `highlightingPassFactory` extension, asked to
// register its highlighting pass factories with each project's registrar.
package com.intellij.codeHighlighting

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface TextEditorHighlightingPassFactoryRegistrar {
  fun registerHighlightingPassFactory(registrar: TextEditorHighlightingPassRegistrar, project: Project)

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName.create<TextEditorHighlightingPassFactoryRegistrar>("com.intellij.highlightingPassFactory")
  }
}
