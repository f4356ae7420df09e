/*
 * Describes a pending clangd request: its type, a future yielding the request itself, optional
 * parse responses tied to it, the properties it reads and writes as url and property pairs, and
 * rearrangeable and immediate flags.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.intellij.openapi.util.Pair;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangParseResponse;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface that defines semantics for request promise.
 */
public interface ClangRequestPromise {
  @NotNull
  ClangRequestType getRequestType();

  @NotNull
  CompletableFuture<? extends ClangRequest> getRequest();

  @Nullable
  List<ClangParseResponse> getAssociatedResponses();

  /**
   * Each pair holds a url string first and a ClangProperty second; the list itself may be null.
   */
  @Nullable
  List<Pair<String, ClangProperty>> getWrittenProperties();

  @Nullable
  List<Pair<String, ClangProperty>> getReadProperties();

  boolean isRearrangeable();

  boolean isImmediate();
}
