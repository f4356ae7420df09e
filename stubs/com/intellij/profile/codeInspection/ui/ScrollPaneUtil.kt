// Stand-in for the IDE platform's addScrollPaneIfNecessary: the component in a scroll pane.
package com.intellij.profile.codeInspection.ui

import com.intellij.ui.components.JBScrollPane
import javax.swing.JComponent

fun JComponent.addScrollPaneIfNecessary(): JComponent = JBScrollPane(this)
