// Stand-in for the IDE platform's TabbedPaneImpl.
package com.intellij.ui

import com.intellij.ui.components.JBTabbedPane

open class TabbedPaneImpl(tabPlacement: Int) : JBTabbedPane(tabPlacement)
