/*
 * Holds a CUDA toolkit's install path and its WSL-install flag. Both are set once in the
 * constructor and are only read after that.
 */
package com.jetbrains.cidr.lang.workspace.compiler;

import org.jetbrains.annotations.NotNull;

public final class CUDAToolkitInfo {
  private final @NotNull String myInstallPath;
  private final boolean myWslInstall;

  public CUDAToolkitInfo(@NotNull String installPath, boolean wslInstall) {
    myInstallPath = installPath;
    myWslInstall = wslInstall;
  }

  public @NotNull String getInstallPath() {
    return myInstallPath;
  }

  public boolean isWslInstall() {
    return myWslInstall;
  }
}
