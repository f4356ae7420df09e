/*
 * Lists the entries of the indexer popup and maps each one to its icon and localized label.
 * IndexerListPopupStep reads these values to build the list and matches on them when an entry is
 * chosen.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.NlsContexts
import com.jetbrains.cidr.lang.daemon.ClangdBundle
import javax.swing.Icon

internal enum class PopupAction {
  clear_caches_and_rebuild, rebuild, pause, unpause, settings;

  /**
   * rebuild falls into the else branch, so it is the only entry shown without an icon.
   */
  val icon: Icon?
    get() = when(this) {
      clear_caches_and_rebuild -> AllIcons.Actions.Refresh
      pause -> AllIcons.Actions.Pause
      unpause -> AllIcons.Actions.Resume
      settings -> AllIcons.General.Settings
      else -> null
    }

  /**
   * The exhaustive when covers every entry, so adding an entry means giving it a bundle message
   * key here.
   */
  @get:NlsContexts.ListItem
  val text: String
    get() = when(this) {
      clear_caches_and_rebuild -> ClangdBundle.message("clangd.indexer.action.clear_caches_and_rebuild")
      pause -> ClangdBundle.message("clangd.indexer.action.pause")
      unpause -> ClangdBundle.message("clangd.indexer.action.unpause")
      settings -> ClangdBundle.message("clangd.indexer.action.settings")
      rebuild -> ClangdBundle.message("clangd.indexer.action.rebuild")
    }
}
