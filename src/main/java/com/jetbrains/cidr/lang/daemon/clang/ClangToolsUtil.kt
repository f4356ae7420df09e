@file:JvmName("ClangToolsUtilKt")

package com.jetbrains.cidr.lang.daemon.clang

import java.util.concurrent.CompletableFuture

/** Runs the clang tool with `--version` and completes with what it prints (null if it can't be run). */
fun getClangToolVersion(path: String): CompletableFuture<String?> = CompletableFuture.supplyAsync {
  // Runs on the common fork-join pool.
  try {
    // stderr is merged, so the text holds what the tool prints on either stream, and stderr can't
    // fill and stall the tool while stdout is read.
    val process = ProcessBuilder(path, "--version").redirectErrorStream(true).start()
    // Read to the end before waitFor, so a long output can't block the tool on a full pipe.
    val output = process.inputStream.bufferedReader().readText()
    // A non-zero exit gives null.
    if (process.waitFor() == 0) output else null
  }
  catch (e: java.io.IOException) {
    null
  }
}
