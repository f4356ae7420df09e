package com.jetbrains.clangFormat.settings;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.jetbrains.cidr.lang.daemon.clang.format.ClangFormatFileUtils;

import org.jetbrains.annotations.NotNull;

/**
 * The ClangFormat part of a code style: whether .clang-format files set the style, and the file that set it last.
 */
public final class ClangFormatSettings extends CustomCodeStyleSettings {
  /**
   * Code style settings are stored by public field name, so renaming a field loses saved values.
   */
  public boolean ENABLED = false;
  public @NotNull String SOURCE_URL = "";

  public ClangFormatSettings(@NotNull CodeStyleSettings container) {
    super(ClangFormatFileUtils.CLANG_FORMAT_SETTINGS_ID, container);
  }
}
