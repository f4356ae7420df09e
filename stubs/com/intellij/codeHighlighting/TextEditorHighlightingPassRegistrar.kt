// Stand-in for the IDE platform's TextEditorHighlightingPassRegistrar: the highlighting pass factories, each under the id it is
// given, kept in the order they registered (a factory registers after those whose passes it runs after). A project's registrar
// asks each `highlightingPassFactory` extension to register its factories when it is made.
package com.intellij.codeHighlighting

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyKey
import com.intellij.psi.PsiFile

class TextEditorHighlightingPassRegistrar {
  private val factories = LinkedHashMap<Int, TextEditorHighlightingPassFactory>()

  /** Registers [factory] under [forcedPassId], or a new id when that is -1; returns its id. */
  @Synchronized
  fun registerTextEditorHighlightingPass(factory: TextEditorHighlightingPassFactory, runAfterCompletionOf: IntArray?,
                                         runAfterStartingOf: IntArray?, runIntentionsPassAfter: Boolean, forcedPassId: Int): Int {
    // The run-after arguments are ignored: passes run in registration order, while the platform
    // orders them by these.
    val id = if (forcedPassId == -1) (factories.keys.maxOrNull() ?: Pass.UPDATE_ALL) + 1 else forcedPassId
    factories[id] = factory
    return id
  }

  /** The passes the factories make for the file in the editor, in order. */
  @Synchronized
  fun createPasses(file: PsiFile, editor: Editor): List<TextEditorHighlightingPass> =
    factories.values.mapNotNull { it.createHighlightingPass(file, editor) }

  companion object {
    private val KEY = NotNullLazyKey.createLazyKey<TextEditorHighlightingPassRegistrar, Project>("TextEditorHighlightingPassRegistrar") { project ->
      TextEditorHighlightingPassRegistrar().also { registrar ->
        TextEditorHighlightingPassFactoryRegistrar.EP_NAME.extensionList.forEach { it.registerHighlightingPassFactory(registrar, project) }
      }
    }

    @JvmStatic
    fun getInstance(project: Project): TextEditorHighlightingPassRegistrar = KEY.getValue(project)
  }
}
