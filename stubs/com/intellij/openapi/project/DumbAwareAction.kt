// Stand-in for the IDE platform's DumbAwareAction: an action that may run while indexes are built.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import javax.swing.Icon

abstract class DumbAwareAction : AnAction {
  constructor() : super()

  constructor(text: String?, description: String?, icon: Icon?) : super(text, description, icon)
}
