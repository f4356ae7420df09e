/*
 * A placeholder ClangLanguageService with no daemon context: asking for one throws
 * UnsupportedOperationException, but URL conversion still works through a plain ClangUrlConverter.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangDaemonContext;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter;

import org.jetbrains.annotations.NotNull;

public final class DummyLanguageService implements ClangLanguageService {
  public static final DummyLanguageService INSTANCE = new DummyLanguageService();

  @Override
  @NotNull
  public ClangDaemonContext getContext() {
    throw new UnsupportedOperationException("Shouldn't call getContext() on a dummy service");
  }

  @Override
  @NotNull
  public ClangUrlConverter getUrlConverter() {
    // Each call builds a new converter instead of reusing a cached one.
    return new ClangUrlConverter();
  }
}
