// Stand-in for the IDE platform's JBTabbedPane.
package com.intellij.ui.components

import javax.swing.JTabbedPane

open class JBTabbedPane(tabPlacement: Int = TOP) : JTabbedPane(tabPlacement)
