/*
 * Collects a request's action and its skip and rejection handlers through chained setters, then
 * create() hands them to a new ClangInteraction. Each setter replaces any earlier value and
 * returns the same builder, so the last call of a kind wins. Handlers that are never set stay
 * no-ops, and recovery stays off.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.intellij.util.Consumer;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Builds a {@link ClangRequest} ({@link ClangInteraction}): its action on the server, and what to do when it is skipped or rejected.
 */
public final class ClangRequestBuilder {
  private final @NotNull ClangRequestType myType;
  private final @NonNls @NotNull String myName;
  private @NotNull BiConsumer<ClangServer, ClangRemoteWorkspace> myAction = (server, ws) -> {};
  private @NotNull java.util.function.Consumer<ClangRemoteWorkspace> myOnSkipped = ws -> {};
  private @NotNull Runnable myOnRejected = () -> {};
  private boolean myRequiresRecover;

  ClangRequestBuilder(@NotNull ClangRequestType type) {
    // With no name given, the request type's enum name serves as the name.
    this(type, type.name());
  }

  ClangRequestBuilder(@NotNull ClangRequestType type, @NonNls @NotNull String name) {
    myType = type;
    myName = name;
  }

  public @NotNull ClangRequestBuilder action(@NotNull Consumer<? super ClangServer> action) {
    // Adapts a server-only action by ignoring the workspace argument.
    myAction = (server, ws) -> action.consume(server);
    return this;
  }

  public @NotNull ClangRequestBuilder action(@NotNull BiConsumer<ClangServer, ClangRemoteWorkspace> action) {
    myAction = action;
    return this;
  }

  public @NotNull ClangRequestBuilder onSkipped(@NotNull Runnable onSkipped) {
    // Adapts a handler that needs no workspace by ignoring the workspace.
    myOnSkipped = ws -> onSkipped.run();
    return this;
  }

  public @NotNull ClangRequestBuilder onSkipped(@NotNull java.util.function.Consumer<ClangRemoteWorkspace> onSkipped) {
    myOnSkipped = onSkipped;
    return this;
  }

  public @NotNull ClangRequestBuilder onRejected(@NotNull Runnable onRejected) {
    myOnRejected = onRejected;
    return this;
  }

  public @NotNull ClangRequestBuilder requiresRecover() {
    return requiresRecover(true);
  }

  public @NotNull ClangRequestBuilder requiresRecover(boolean requiresRecover) {
    myRequiresRecover = requiresRecover;
    return this;
  }

  public @NotNull ClangInteraction create() {
    // The builder can be reused: create() passes the current values, so later setter calls do not
    // change instances that were already created.
    return new ClangInteraction(myType, myName, myAction, myOnSkipped, myOnRejected, myRequiresRecover);
  }
}
