/*
 * An open-request id made from a plain string; record equality compares that string.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd;

import org.jetbrains.annotations.NotNull;

public record SimpleOpenRequestId(@NotNull String id) implements OpenRequestId {
  public SimpleOpenRequestId(@NotNull Class<?> requestor, @NotNull String id) {
    // Prefixes the requester's class name, e.g. class pkg.Foo with "x" gives "pkg.Foo:x".
    this(requestor.getName() + ":" + id);
  }

  @Override
  public @NotNull String getId() {
    return id;
  }
}
