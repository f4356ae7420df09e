package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

/**
 * The modules cache size can't be changed from the panel (its combo box is disabled).
 */
internal class ClangdIndexerPanelCreateAppLogClosure2 : ListDataListener {
  /**
   * Every change is ignored. Nothing is stored and no command is sent.
   */
  override fun contentsChanged(e: ListDataEvent) {
  }

  override fun intervalAdded(e: ListDataEvent) {
  }

  override fun intervalRemoved(e: ListDataEvent) {
  }
}
