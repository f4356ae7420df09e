package com.jetbrains.cidr.lang.daemon.clang.clangd.completion;

import com.intellij.codeInsight.template.impl.TemplateImpl;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A live template made from a clangd snippet completion: its placeholders are the template's variables, up to the one that
 * opens a block, where the template's end segment stands.
 */
public class ClangdLiveTemplate extends TemplateImpl {
  private boolean myDontCompleteName;
  /**
   * -1 until set.
   */
  private int myEndSegmentNumber = -1;

  public ClangdLiveTemplate(@NotNull String key, @NotNull String text, @NonNls @NotNull String group) {
    super(key, text, group);
  }

  public boolean isDontCompleteName() {
    return myDontCompleteName;
  }

  public void setDontCompleteName(boolean dontCompleteName) {
    myDontCompleteName = dontCompleteName;
  }

  public int getEndSegmentNumber() {
    return myEndSegmentNumber;
  }

  public void setEndSegmentNumber(int endSegmentNumber) {
    myEndSegmentNumber = endSegmentNumber;
  }
}
