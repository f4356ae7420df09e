/*
 * Contract for pluggable ClangFormat back ends, with shared defaults that turn a file's
 * ClangFormat options into IDE indentation settings. modifySettings checks isActive first and then
 * hands the file, with this provider, to ClangFormatUtils.applySettings; applyCollectedSettings
 * maps four options onto the language's indent options. findApplicableFormatProvider picks the
 * provider for a file type. The two static helpers work the other way: one clears the stored
 * source URL, and the other writes the current indentation out as .clang-format text.
 */
package com.jetbrains.cidr.lang.daemon.clang.format;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.modifier.CodeStyleSettingsModifier;
import com.intellij.psi.codeStyle.modifier.CodeStyleStatusBarUIContributor;
import com.intellij.psi.codeStyle.modifier.TransientCodeStyleSettings;
import com.jetbrains.clangFormat.ClangFormatUtils;
import com.jetbrains.clangFormat.settings.ClangFormatSettings;
import com.jetbrains.clangFormat.settings.ClangFormatStatusUIContributor;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Formats files with ClangFormat and makes the code style of a file follow its effective .clang-format configuration.
 * Registered as com.jetbrains.cidr.lang.clangFormatChangeSettingsProvider and as a code style modifier.
 */
public interface ClangFormatChangeSettingsProvider extends CodeStyleSettingsModifier {
  /**
   * Providers are asked in extension-list order; see findApplicableFormatProvider.
   */
  ExtensionPointName<ClangFormatChangeSettingsProvider> EP_NAME =
    ExtensionPointName.create("com.jetbrains.cidr.lang.clangFormatChangeSettingsProvider");

  /**
   * Both messages are wrapped by ClangFormatFileUtils.getErrorStyleFor, so they match the
   * error-line form that findClangFormatContent may return.
   */
  @NonNls String CFC_NO_CONTEXT_FUTURE = ClangFormatFileUtils.getErrorStyleFor("ClangFormat: clangd gave no configuration");
  @NonNls String CFC_WRONG_CONTEXT_FUTURE_RESPOND = ClangFormatFileUtils.getErrorStyleFor("ClangFormat: clangd could not be asked for the configuration");

  boolean isApplicable(@NotNull Project project, @NotNull FileType fileType);

  boolean isActive(@NotNull Project project, @NotNull FileType fileType);

  /**
   * @return the effective configuration of the file as YAML, or an error line (see {@link ClangFormatFileUtils#getErrorStyleFor})
   */
  @NotNull String findClangFormatContent(@NotNull Project project, @NotNull VirtualFile vfCodeFile);

  @Nullable TextRange format(@NotNull PsiFile source, @NotNull TextRange range, @Nullable String style, boolean canChangeWhiteSpacesOnly,
                             boolean keepLineBreaks, boolean enableBulkUpdate, int cursorOffset);

  @Nullable String indent(@NotNull PsiFile source, int lineStartOffset, @Nullable String style);

  @Nullable VirtualFile extractClangFormatFile(@NotNull String clangFormatExtendedContext);

  /**
   * Sets the indent options of the file's language from the collected ClangFormat options.
   *
   * @return true if an option changed
   */
  default boolean applyCollectedSettings(@NotNull TransientCodeStyleSettings settings,
                                         @NotNull PsiFile codeFile,
                                         @NotNull Map<String, Object> clangFormatOptions) {
    // Writes go into the transient settings for the file's language.
    CommonCodeStyleSettings.IndentOptions indentOptions = settings.getLanguageIndentOptions(codeFile.getLanguage());
    boolean isModified = false;
    // A missing or unparsable value gives null and leaves the option unchanged; each option sets
    // isModified only when its value differs.
    Integer indentWidth = toInteger(clangFormatOptions.get("IndentWidth"));
    // Unboxes indentWidth for the comparison: a value of 2 against an INDENT_SIZE of 4 writes 2.
    if (indentWidth != null && indentOptions.INDENT_SIZE != indentWidth) {
      indentOptions.INDENT_SIZE = indentWidth;
      isModified = true;
    }
    Integer tabWidth = toInteger(clangFormatOptions.get("TabWidth"));
    if (tabWidth != null && indentOptions.TAB_SIZE != tabWidth) {
      indentOptions.TAB_SIZE = tabWidth;
      isModified = true;
    }
    Integer continuationIndentWidth = toInteger(clangFormatOptions.get("ContinuationIndentWidth"));
    if (continuationIndentWidth != null && indentOptions.CONTINUATION_INDENT_SIZE != continuationIndentWidth) {
      indentOptions.CONTINUATION_INDENT_SIZE = continuationIndentWidth;
      isModified = true;
    }
    // Any value other than the strings "Never" and "false" turns tabs on, so "ForIndentation" and
    // "Always" both give true.
    Object useTab = clangFormatOptions.get("UseTab");
    if (useTab != null) {
      boolean useTabCharacter = !"Never".equals(useTab) && !"false".equals(useTab);
      if (indentOptions.USE_TAB_CHARACTER != useTabCharacter) {
        indentOptions.USE_TAB_CHARACTER = useTabCharacter;
        isModified = true;
      }
    }
    // True if any of the four indent options was written.
    return isModified;
  }

  @Override
  default boolean modifySettings(@NotNull TransientCodeStyleSettings settings, @NotNull PsiFile file) {
    // An inactive provider leaves the transient settings untouched and reports no change.
    if (!isActive(file.getProject(), file.getFileType())) {
      return false;
    }
    return ClangFormatUtils.applySettings(this, settings, file, ClangFormatUtils.getContent(file), file.getName());
  }

  @Override
  default @Nullable CodeStyleStatusBarUIContributor getStatusBarUiContributor(@NotNull TransientCodeStyleSettings transientSettings) {
    return new ClangFormatStatusUIContributor(transientSettings);
  }

  static @Nullable ClangFormatChangeSettingsProvider findApplicableFormatProvider(@NotNull Project project, @NotNull FileType fileType) {
    // The first provider whose isApplicable holds wins, and later ones are not asked; null means
    // none applies.
    for (ClangFormatChangeSettingsProvider provider : EP_NAME.getExtensionList()) {
      if (provider.isApplicable(project, fileType)) {
        return provider;
      }
    }
    return null;
  }

  /**
   * Makes the ClangFormat part of the code style current: its source is found again from the effective configuration
   * (always when forced, else when ClangFormat is off).
   */
  static void syncCurrentClangFormatSettings(@NotNull Project project, @NotNull CodeStyleSettings settings, boolean force) {
    ClangFormatSettings clangFormatSettings = settings.getCustomSettings(ClangFormatSettings.class);
    // Clearing SOURCE_URL drops the recorded source; with ClangFormat enabled and force false, the
    // URL is kept.
    if (force || !clangFormatSettings.ENABLED) {
      clangFormatSettings.SOURCE_URL = "";
    }
  }

  /**
   * @return the .clang-format text that gives the indentation of the code style
   */
  static @NonNls @NotNull String convertCurrentCodeStyleToClangFormat(@NotNull Project project, @NotNull CodeStyleSettings settings) {
    CommonCodeStyleSettings.IndentOptions indentOptions = settings.getIndentOptions();
    // A fixed LLVM base plus the four keys that applyCollectedSettings reads back: indent 4, tab 4
    // and continuation 8 with tabs off give "IndentWidth: 4", "TabWidth: 4",
    // "ContinuationIndentWidth: 8" and "UseTab: Never".
    return "BasedOnStyle: LLVM\n" +
           "IndentWidth: " + indentOptions.INDENT_SIZE + "\n" +
           "TabWidth: " + indentOptions.TAB_SIZE + "\n" +
           "ContinuationIndentWidth: " + indentOptions.CONTINUATION_INDENT_SIZE + "\n" +
           "UseTab: " + (indentOptions.USE_TAB_CHARACTER ? "Always" : "Never") + "\n";
  }

  private static @Nullable Integer toInteger(@Nullable Object value) {
    try {
      // toString is trimmed before parsing, so " 4 " gives 4, while "4.5" or "auto" throw and give
      // null.
      return value == null ? null : Integer.valueOf(value.toString().trim());
    }
    catch (NumberFormatException e) {
      return null;
    }
  }
}
