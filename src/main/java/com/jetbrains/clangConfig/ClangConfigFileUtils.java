/*
 * Recognizes clang-format config files by exact file name, and the VirtualFile check delegates to
 * the plain name check.
 */
package com.jetbrains.clangConfig;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class ClangConfigFileUtils {

  @NonNls public static final String CLANG_FORMAT1 = ".clang-format";
  @NonNls public static final String CLANG_FORMAT2 = "_clang-format";

  public static boolean isClangFormatConfig(@NotNull VirtualFile file) {
    return isClangFormatName(file.getName());
  }

  public static boolean isClangFormatName(String name) {
    // Exact, case-sensitive match against either spelling; a null name yields false.
    return CLANG_FORMAT1.equals(name) || CLANG_FORMAT2.equals(name);
  }
}
