/*
 * Mutable holder for an indexing app's pause button, console view, panel and cache setting, where
 * every field starts as null or 0.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.ui.DialogPanel

import javax.swing.JButton

internal data class IndexAppState(
    var pauseButton: JButton? = null,
    var appConsoleView: ConsoleView? = null,
    var appPanel: DialogPanel? = null,
    var indexerModulesCacheMb: Int = 0,
)
