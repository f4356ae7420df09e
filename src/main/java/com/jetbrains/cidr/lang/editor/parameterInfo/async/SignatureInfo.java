/*
 * Immutable holder of one signature row. The constructor stores every argument as given, without
 * checking the offsets against the text, and each getter returns its field unchanged. The
 * background color is the only field that may be null.
 */
package com.jetbrains.cidr.lang.editor.parameterInfo.async;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A signature as the parameter-info popup shows it: its text, the current parameter's range in it, whether it is disabled (not
 * applicable) or struck out (deprecated), and its background.
 */
public final class SignatureInfo {
  private final @NotNull String myText;
  /**
   * The highlight offsets index into myText and bound the current parameter's text.
   */
  private final int myHighlightStartOffset;
  private final int myHighlightEndOffset;
  private final boolean myDisabled;
  private final boolean myStrikeout;
  /**
   * Kept apart from myDisabled so that only the text before the highlight can be shown as
   * disabled.
   */
  private final boolean myDisabledBeforeHighlight;
  private final @Nullable Color myBackgroundColor;

  public SignatureInfo(@NotNull String text, int highlightStartOffset, int highlightEndOffset, boolean disabled, boolean strikeout,
                       boolean disabledBeforeHighlight, @Nullable Color backgroundColor) {
    myText = text;
    myHighlightStartOffset = highlightStartOffset;
    myHighlightEndOffset = highlightEndOffset;
    myDisabled = disabled;
    myStrikeout = strikeout;
    myDisabledBeforeHighlight = disabledBeforeHighlight;
    myBackgroundColor = backgroundColor;
  }

  public @NotNull String getText() {
    return myText;
  }

  public int getHighlightStartOffset() {
    return myHighlightStartOffset;
  }

  public int getHighlightEndOffset() {
    return myHighlightEndOffset;
  }

  public boolean isDisabled() {
    return myDisabled;
  }

  public boolean getStrikeout() {
    return myStrikeout;
  }

  public boolean isDisabledBeforeHighlight() {
    return myDisabledBeforeHighlight;
  }

  public @Nullable Color getBackgroundColor() {
    return myBackgroundColor;
  }
}
