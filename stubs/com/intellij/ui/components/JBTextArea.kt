// Stand-in for the IDE platform's JBTextArea.
package com.intellij.ui.components

import javax.swing.JTextArea
import javax.swing.text.Document

open class JBTextArea(document: Document? = null) : JTextArea(document)
