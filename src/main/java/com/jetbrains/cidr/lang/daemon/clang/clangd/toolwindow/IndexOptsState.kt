package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import javax.swing.JComponent

private data class IndexOptsState(
    var indexOptsPanel: JComponent? = null
)
