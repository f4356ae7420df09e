/*
 * Binds a UI DSL text field to the query of an IndexViewerState, reading and writing it directly.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.ui.dsl.builder.MutableProperty

internal class ClangdIndexerPanelCreateIndexViewerClosure1x1x1(val state: IndexViewerState) : MutableProperty<String> {
  override fun get(): String = state.query

  override fun set(value: String) {
    state.query = value
  }
}
