// Stand-in for the IDE platform's JBTextField.
package com.intellij.ui.components

import javax.swing.JTextField

open class JBTextField : JTextField()
