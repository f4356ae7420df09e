package com.jetbrains.cidr.lang.daemon.clang.clangd.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The ".clang-tidy" files found in and above the project (kept current by ClangTidyStartupActivity).
 */
public final class ClangTidyFilesState {
  private final List<File> myClangTidyFiles = new ArrayList<>();

  /**
   * @return a copy, so callers may change the state while going through it.
   */
  public synchronized @NotNull List<File> getClangTidyFiles() {
    return new ArrayList<>(myClangTidyFiles);
  }

  public synchronized void setClangTidyFiles(@NotNull List<File> clangTidyFiles) {
    // Replaces the list with the given files as they are; duplicates in the argument are kept.
    myClangTidyFiles.clear();
    myClangTidyFiles.addAll(clangTidyFiles);
  }

  public synchronized void addClangTidyFile(@NotNull File clangTidyFile) {
    // Duplicates are skipped by File.equals, which compares path strings, so two spellings of one
    // file are both kept.
    if (!myClangTidyFiles.contains(clangTidyFile)) {
      myClangTidyFiles.add(clangTidyFile);
    }
  }

  public synchronized void removeClangTidyFile(@NotNull File clangTidyFile) {
    myClangTidyFiles.remove(clangTidyFile);
  }
}
