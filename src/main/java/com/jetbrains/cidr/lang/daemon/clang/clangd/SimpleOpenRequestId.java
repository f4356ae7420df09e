package com.jetbrains.cidr.lang.daemon.clang.clangd;

import org.jetbrains.annotations.NotNull;

public record SimpleOpenRequestId(@NotNull String id) implements OpenRequestId {
  @Override
  public @NotNull String getId() {
    return id;
  }
}
