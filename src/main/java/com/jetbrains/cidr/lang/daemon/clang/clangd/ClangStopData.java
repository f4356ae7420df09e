package com.jetbrains.cidr.lang.daemon.clang.clangd;

/**
 * What a stopped clangd service leaves: the PID its server had and whether the server was running when stopped.
 */
public record ClangStopData(long serverPid, boolean wasRunning) {
}
