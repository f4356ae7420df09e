package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;

/**
 * Helper headers put on clangd's command lines, written once to a folder of the system's temporary folder.
 */
public final class ClangRequestsHelper {
  /**
   * Created when the class is first loaded; if that fails, the error surfaces there and the class
   * cannot be used.
   */
  private static final File HELPERS_DIR = createHelpersDir();

  private static @NotNull File createHelpersDir() {
    try {
      return Files.createTempDirectory("clion-clangd-helpers").toFile();
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private ClangRequestsHelper() {
  }

  /** The folder holding the QtCore macro headers ({@code QtCore/qobjectdefs.h} replacements). */
  public static @NotNull String getMacrosParentPath() {
    File qtCore = new File(HELPERS_DIR, "QtCore");
    // Runs on every call; an existing folder is left as it is.
    qtCore.mkdirs();
    return HELPERS_DIR.getAbsolutePath();
  }

  /** A header declaring the ARM SVE builtins GCC's headers use and clang lacks. */
  public static @NotNull String getArmSveWorkaroundPath() {
    File header = new File(HELPERS_DIR, "arm_sve_workaround.h");
    // Written only when missing, so later calls reuse the same file with its fixed content.
    if (!header.exists()) {
      try {
        // The folder is created again in case it was removed after the class was loaded.
        HELPERS_DIR.mkdirs();
        Files.writeString(header.toPath(), "#pragma once\n#include <arm_sve.h>\n");
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return header.getAbsolutePath();
  }
}
