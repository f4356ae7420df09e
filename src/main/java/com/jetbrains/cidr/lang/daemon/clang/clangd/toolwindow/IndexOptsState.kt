/*
 * Mutable holder for an index options panel, which is null until set.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import javax.swing.JComponent

internal data class IndexOptsState(
    var indexOptsPanel: JComponent? = null
)
