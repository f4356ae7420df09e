package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

/**
 * Adds no members, since the interface declares none.
 */
public final class ObfuscatorImpl implements Obfuscator {
}
