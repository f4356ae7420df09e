@file:JvmName("ClangdASTPanelKt")

package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.openapi.diagnostic.Logger

/**
 * Logger named after ClangdASTPanel, so its output shares that panel's category.
 */
private val LOG: Logger = Logger.getInstance(ClangdASTPanel::class.java.name)

// ASTs of this length or longer are not shown in the panel
internal const val MAX_AST_LENGTH = 1000000
