// Stand-in for the IDE platform's TemplateManager: the live template being filled in an editor (started by a template lookup
// element, ended when done).
package com.intellij.codeInsight.template

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

class TemplateManager private constructor() {
  fun getActiveTemplate(editor: Editor): Template? = active[editor]

  /**
   * This only records the template as active. The platform's inserts the template's text and
   * starts filling its variables.
   */
  fun startTemplate(editor: Editor, template: Template) {
    active[editor] = template
  }

  fun finishTemplate(editor: Editor) {
    active.remove(editor)
  }

  companion object {
    private val active = java.util.Collections.synchronizedMap(java.util.WeakHashMap<Editor, Template>())
    private val instance = TemplateManager()

    @JvmStatic
    fun getInstance(project: Project): TemplateManager = instance
  }
}
