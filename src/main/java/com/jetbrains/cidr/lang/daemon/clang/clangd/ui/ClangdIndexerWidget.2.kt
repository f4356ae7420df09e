package com.jetbrains.cidr.lang.daemon.clang.clangd.ui

import com.intellij.openapi.diagnostic.Logger

private val LOG = Logger.getInstance(ClangdIndexerWidget::class.java)
