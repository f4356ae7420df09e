package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

/**
 * Which includes clangd reports as unused: here those whose file the including file uses nothing of directly.
 */
public enum UnusedIncludesInspectionMode {
  RemoveNotDirectlyUsed
}
