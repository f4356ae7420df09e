package com.jetbrains.cidr.lang.daemon.clang.clangd.completion;

import org.eclipse.lsp4j.CompletionItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A completion item of the vendor's clangd: an LSP item whose label packs all its fields (decoded by the completion provider),
 * with the vendor's flags, the file and offset it comes from, clangd's score and the qualifier it needs where inserted.
 */
public class CLionCompletionItem extends CompletionItem {
  /**
   * Bits read by CLionCompletionFlags, e.g. whether the item is available and accessible where
   * completed.
   */
  private int clionFlags;
  /**
   * Bits of CLionCompletionSnippetFlags; they may combine.
   */
  private int clionSnippetFlags;
  private @Nullable String fromFile;
  private int fromFileOffset;
  private double score;
  /**
   * Empty means no qualifier is needed. The insert handler puts a non-empty qualifier in front of
   * the item's text unless the text already starts with it.
   */
  private @NotNull String requiredQualifier = "";

  public int getCLionFlags() {
    return clionFlags;
  }

  public void setCLionFlags(int flags) {
    clionFlags = flags;
  }

  public int getCLionSnippetFlags() {
    return clionSnippetFlags;
  }

  public void setCLionSnippetFlags(int flags) {
    clionSnippetFlags = flags;
  }

  public @Nullable String getFromFile() {
    return fromFile;
  }

  public void setFromFile(@Nullable String file) {
    fromFile = file;
  }

  public int getFromFileOffset() {
    return fromFileOffset;
  }

  public void setFromFileOffset(int offset) {
    fromFileOffset = offset;
  }

  public double getScore() {
    return score;
  }

  public @NotNull String getRequiredQualifier() {
    return requiredQualifier;
  }

  public void setRequiredQualifier(@NotNull String qualifier) {
    requiredQualifier = qualifier;
  }
}
