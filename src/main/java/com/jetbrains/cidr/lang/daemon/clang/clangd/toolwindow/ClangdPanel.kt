/*
 * Fills the clangd tool window's content manager with its diagnostic tabs and reports whether a
 * given tab type is the selected one. createPanels adds the tabs in a fixed order: log, stateful
 * indexing, stateless indexing, info, AST, tokens, timings and caret. isPanelActive finds a tab in
 * the named tool window by the exact class of its component and then checks whether that tab is
 * selected.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.ContentManager
import com.jetbrains.cidr.lang.daemon.ClangdBundle

import kotlin.reflect.KClass

import org.jetbrains.annotations.NonNls

/**
 * Id of the clangd tool window, marked as text that is not to be localized.
 */
@NonNls
internal const val CLANGD_TOOLWINDOW_ID = "clangd"


fun createPanels(project: Project, contentManager: ContentManager) {
    // Log
    run {
        val logPanel = ClangdLogPanel(project)

        val logContent = contentManager.factory
            .createContent(logPanel, ClangdBundle.message("language.cpp.clangd.info.panel.log.title"), false)

        contentManager.addContent(logContent)
        // Only the log tab is selected explicitly in this function.
        contentManager.setSelectedContent(logContent)
    }

    // Indexing
    run {
        // The two indexing tabs use the same panel class and differ only in isStateful and in
        // their titles.
        val indexerPanel1 = ClangdIndexerPanel(project, isStateful = true)
        val indexingContent = contentManager.factory
            .createContent(indexerPanel1, ClangdBundle.message("language.cpp.clangd.info.panel.indexing.title"), false)

        contentManager.addContent(indexingContent)
    }

    run {
        val indexerPanel2 = ClangdIndexerPanel(project, isStateful = false)
        val indexingContent = contentManager.factory
            .createContent(indexerPanel2, ClangdBundle.message("language.cpp.clangd.info.panel.indexing.stateless.title"), false)

        contentManager.addContent(indexingContent)
    }

    // Info
    run {
        val panel = ClangdInfoPanel(project)
        val content = contentManager.factory
            .createContent(panel, ClangdBundle.message("language.cpp.clangd.info.panel.info.title"), false)

        contentManager.addContent(content)
    }

    // AST
    run {
        val panel = ClangdASTPanel(project)
        val content = contentManager.factory
            .createContent(panel, ClangdBundle.message("language.cpp.clangd.info.panel.ast.title"), false)

        contentManager.addContent(content)
    }

    // Tokens
    run {
        val panel = ClangdTokensPanel(project)
        val content = contentManager.factory
            .createContent(panel, ClangdBundle.message("language.cpp.clangd.info.panel.tokens.title"), false)

        contentManager.addContent(content)
    }

    // Timings
    run {
        val panel = ClangdTimingsPanel(project)
        val content = contentManager.factory
            .createContent(panel, ClangdBundle.message("language.cpp.clangd.info.panel.timings.title"), false)

        contentManager.addContent(content)
    }

    // Caret
    run {
        val panel = ClangdCaretPanel(project)
        val content = contentManager.factory
            .createContent(panel, ClangdBundle.message("language.cpp.clangd.info.panel.caret.title"), false)

        contentManager.addContent(content)
    }
}

/**
 * Returns false when the tool window, its content manager or its contents are missing, or when no
 * tab's component has exactly the class cls. Subclasses do not match, because the KClass values
 * are compared with ==.
 */
fun <T: ClangdPanelBase> isPanelActive(project: Project, toolwindowId: String, cls: KClass<T>): Boolean {
    val twManager = ToolWindowManager.getInstance(project)

    val window = twManager.getToolWindow(toolwindowId)
    val contentManager = window?.contentManager
    val contents = contentManager?.contents

    val content = when {
        window == null || contentManager == null || contents == null -> null
        else -> contents.find { it.component::class == cls }
    }

    return content?.let {
        // window is non-null here, because content can only be non-null when the first when branch
        // was skipped.
        window!!.contentManager.isSelected(it)
    } ?: false
}
