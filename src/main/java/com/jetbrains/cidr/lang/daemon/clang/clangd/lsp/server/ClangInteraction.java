package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangRemoteWorkspace;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A message exchange with a clangd server: what to send, and what to do instead when it is skipped (no running server) or rejected
 * (the service is stopped). One that requires recovery is skipped, not sent, while the server has failed.
 */
public final class ClangInteraction {
  private final @NonNls @NotNull String myName;
  private final @NotNull BiConsumer<ClangServer, ClangRemoteWorkspace> myAction;
  private final @NotNull Consumer<ClangRemoteWorkspace> myOnSkipped;
  private final @NotNull Runnable myOnRejected;
  private final boolean myRequiresRecover;

  private ClangInteraction(@NotNull Builder builder) {
    myName = builder.myName;
    myAction = builder.myAction;
    myOnSkipped = builder.myOnSkipped;
    myOnRejected = builder.myOnRejected;
    myRequiresRecover = builder.myRequiresRecover;
  }

  public static @NotNull Builder newInteraction(@NonNls @NotNull String name) {
    return new Builder(name);
  }

  public @NonNls @NotNull String getName() {
    return myName;
  }

  public boolean isRequiresRecover() {
    return myRequiresRecover;
  }

  public void send(@NotNull ClangServer server, @NotNull ClangRemoteWorkspace workspace) {
    myAction.accept(server, workspace);
  }

  public void skip(@NotNull ClangRemoteWorkspace workspace) {
    myOnSkipped.accept(workspace);
  }

  public void reject() {
    myOnRejected.run();
  }

  public static final class Builder {
    private final @NonNls @NotNull String myName;
    private @NotNull BiConsumer<ClangServer, ClangRemoteWorkspace> myAction = (server, ws) -> {};
    private @NotNull Consumer<ClangRemoteWorkspace> myOnSkipped = ws -> {};
    private @NotNull Runnable myOnRejected = () -> {};
    private boolean myRequiresRecover;

    private Builder(@NonNls @NotNull String name) {
      myName = name;
    }

    public @NotNull Builder action(@NotNull Consumer<ClangServer> action) {
      myAction = (server, ws) -> action.accept(server);
      return this;
    }

    public @NotNull Builder action(@NotNull BiConsumer<ClangServer, ClangRemoteWorkspace> action) {
      myAction = action;
      return this;
    }

    public @NotNull Builder onSkipped(@NotNull Runnable onSkipped) {
      myOnSkipped = ws -> onSkipped.run();
      return this;
    }

    public @NotNull Builder onSkipped(@NotNull Consumer<ClangRemoteWorkspace> onSkipped) {
      myOnSkipped = onSkipped;
      return this;
    }

    public @NotNull Builder onRejected(@NotNull Runnable onRejected) {
      myOnRejected = onRejected;
      return this;
    }

    public @NotNull Builder requiresRecover() {
      return requiresRecover(true);
    }

    public @NotNull Builder requiresRecover(boolean requiresRecover) {
      myRequiresRecover = requiresRecover;
      return this;
    }

    public @NotNull ClangInteraction create() {
      return new ClangInteraction(this);
    }
  }
}
