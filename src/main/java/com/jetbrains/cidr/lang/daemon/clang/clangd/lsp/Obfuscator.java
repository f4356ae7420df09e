package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

/**
 * Hides the names of the user's code in what is sent out of the IDE about clangd (the IDE side hands one out,
 * {@code ClangdBridge.createObfuscator}); nothing here asks it anything yet.
 */
public interface Obfuscator {
}
