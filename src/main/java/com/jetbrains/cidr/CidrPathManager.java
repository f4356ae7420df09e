package com.jetbrains.cidr;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.SystemInfo;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the binaries shipped with the C/C++ support lie: {@code <home>/<plugin bin folder>/<path>}, the path led by the
 * platform's folder name.
 */
public final class CidrPathManager {
  private CidrPathManager() {
  }

  public static @NotNull String getPlatformRelativePath(@NotNull String relativePath) {
    // Any system that is neither Windows nor macOS counts as Linux.
    String platform = SystemInfo.isWindows ? "win" : SystemInfo.isMac ? "mac" : "linux";
    return platform + "/" + relativePath;
  }

  public static @NotNull Path getBinPath(@NotNull Class<?> aClass, @NotNull String pluginBinFolder, @NotNull String relativePath,
                                         @Nullable String fallbackPath) {
    Path path = Paths.get(PathManager.getHomePath(), pluginBinFolder, relativePath);
    // The fallback is used only when the bundled path is missing; without one, the missing path is
    // returned.
    return path.toFile().exists() || fallbackPath == null ? path : Paths.get(fallbackPath);
  }
}
