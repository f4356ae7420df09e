package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

/**
 * A property of a file at clangd that a request reads or writes ({@link ClangRequestPromise#getReadProperties()},
 * {@link ClangRequestPromise#getWrittenProperties()}).
 */
public interface ClangProperty {
}
