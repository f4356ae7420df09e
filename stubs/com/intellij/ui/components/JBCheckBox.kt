// Stand-in for the IDE platform's JBCheckBox.
package com.intellij.ui.components

import javax.swing.JCheckBox

open class JBCheckBox(text: String? = null, selected: Boolean = false) : JCheckBox(text, selected)
