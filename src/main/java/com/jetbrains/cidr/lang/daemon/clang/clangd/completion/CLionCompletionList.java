package com.jetbrains.cidr.lang.daemon.clang.clangd.completion;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The vendor's clangd answer to a completion request: its items, whether more come when asked again, and whether any item is
 * available and accessible where completed (then the others are shown only on a second invocation).
 */
public class CLionCompletionList {
  private boolean isIncomplete;
  /**
   * Starts empty and is never null, so an answer with no items reads as an empty list.
   */
  private @NotNull List<CLionCompletionItem> items = new ArrayList<>();

  public boolean isIncomplete() {
    return isIncomplete;
  }

  public @NotNull List<CLionCompletionItem> getItems() {
    return items;
  }

  /**
   * An item counts only if it is neither flagged not available nor flagged not accessible. An
   * empty list gives false.
   */
  public boolean anyAvailableOrAccessibleResults() {
    return items.stream().anyMatch(item -> !CLionCompletionFlags.isNotAvailable(item.getCLionFlags()) &&
                                           !CLionCompletionFlags.isNotAccessible(item.getCLionFlags()));
  }
}
