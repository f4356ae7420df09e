package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A test (or a whole suite, with no test name) the vendor's clangd found in a file: its framework, suite and name, and where
 * its declaration starts (zero-based line and column).
 */
public final class ClionTestRunLineMarker {
  private final @NotNull String testFrameworkName;
  /**
   * Both names may be null; check each before use.
   */
  private final @Nullable String suiteName;
  private final @Nullable String testName;
  private final int lineNumber;
  private final int columnNumber;

  /**
   * Fields are set only here, so an instance never changes once built.
   */
  public ClionTestRunLineMarker(@NotNull String testFrameworkName, @Nullable String suiteName, @Nullable String testName, int lineNumber,
                                int columnNumber) {
    this.testFrameworkName = testFrameworkName;
    this.suiteName = suiteName;
    this.testName = testName;
    this.lineNumber = lineNumber;
    this.columnNumber = columnNumber;
  }

  public @NotNull String getTestFrameworkName() {
    return testFrameworkName;
  }

  public @Nullable String getSuiteName() {
    return suiteName;
  }

  public @Nullable String getTestName() {
    return testName;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public int getColumnNumber() {
    return columnNumber;
  }
}
