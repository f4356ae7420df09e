// Stand-in for the IDE platform's CodeInsightSettings: how completion matches case (by default, the first letter).
package com.intellij.codeInsight;

public class CodeInsightSettings {
  public static final int ALL = 1;
  public static final int NONE = 2;
  public static final int FIRST_LETTER = 3;

  private static final CodeInsightSettings INSTANCE = new CodeInsightSettings();

  private int myCompletionCaseSensitive = FIRST_LETTER;

  public static CodeInsightSettings getInstance() {
    return INSTANCE;
  }

  public int getCompletionCaseSensitive() {
    return myCompletionCaseSensitive;
  }

  public void setCompletionCaseSensitive(int value) {
    myCompletionCaseSensitive = value;
  }
}
