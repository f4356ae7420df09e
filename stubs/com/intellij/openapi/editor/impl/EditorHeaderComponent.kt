// Stand-in for the IDE platform's EditorHeaderComponent: a panel shown above an editor's text.
package com.intellij.openapi.editor.impl

import java.awt.BorderLayout
import javax.swing.JPanel

open class EditorHeaderComponent : JPanel(BorderLayout())
