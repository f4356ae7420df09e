package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.actions

/**
 * What failed of a usage search through the clangd indexer, told in its bug report.
 */
class FailedUsageInfo(val description: String)
