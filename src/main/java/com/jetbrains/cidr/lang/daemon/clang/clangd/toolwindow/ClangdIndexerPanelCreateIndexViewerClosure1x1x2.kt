/*
 * Binds a boolean UI DSL property to the onlyCLionIndex flag of an IndexViewerState, reading and
 * writing it directly.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.ui.dsl.builder.MutableProperty

internal class ClangdIndexerPanelCreateIndexViewerClosure1x1x2(val state: IndexViewerState) : MutableProperty<Boolean> {
  override fun get(): Boolean = state.onlyCLionIndex

  override fun set(value: Boolean) {
    state.onlyCLionIndex = value
  }
}
