package com.jetbrains.cidr.lang.daemon.clang.format;

/**
 * The ClangFormat provider the plug-in registers: formats through the clangd service.
 */
public final class ClangdFormatProvider extends ClangDaemonFormatProvider {
}
