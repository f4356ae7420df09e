/*
 * Base panel for the clangd tool window tabs that can install a toolbar of actions and shortens
 * long text to a limit read from the Registry.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil

abstract class ClangdPanelBase : SimpleToolWindowPanel(false, true), Disposable {
    /**
     * This is empty, so there is nothing to release unless a subclass overrides it.
     */
    override fun dispose() {
    }

    /**
     * Creates toolbar with the given [actions], if [actions] has at least 1 item.
     */
    fun createToolbarWithActions(vararg actions: AnAction) {
        if (actions.isNotEmpty()) {
            val actionsGroup = DefaultActionGroup(*actions)

            val toolbar = ActionManager
                .getInstance()
                .createActionToolbar("ClangdPanel", actionsGroup, false)
                .apply {
                    targetComponent = this@ClangdPanelBase
                }

            setToolbar(toolbar.component)
        }
    }

    fun truncateIfNecessary(text: String): String {
        // The limit is read on every call, so Registry changes take effect at once, and a value of
        // 0 turns truncation off.
        val limit = Registry.get("clion.clang.clangd.log.message.body.limit").asInteger()

        return when {
            limit != 0 && text.length > limit -> {
                // For example, with a limit of 100 a 150-character text is shortened to 100
                // characters with an ellipsis, and the Registry hint is added after it.
                StringUtil.shortenTextWithEllipsis(text, limit, 0) +
                " (set appropriate \"clion.clang.clangd.log.message.body.limit\" in Registry... to see the full message)"
            }
            else -> text
        }
    }
}
