// Stand-in for the IDE platform's ValidationInfo: a validation message about a component.
package com.intellij.openapi.ui

import javax.swing.JComponent

class ValidationInfo(val message: String, val component: JComponent? = null)
