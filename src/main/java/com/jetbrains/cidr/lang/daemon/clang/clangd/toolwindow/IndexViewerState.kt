/*
 * Mutable index viewer state: the query text, the onlyCLionIndex filter and the viewer panel.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.openapi.ui.DialogPanel

internal data class IndexViewerState(
    var query: String = "",
    var onlyCLionIndex: Boolean = true,
    var indexViewer: DialogPanel? = null
)
