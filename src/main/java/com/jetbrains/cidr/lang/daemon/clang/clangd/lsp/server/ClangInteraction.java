package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A message exchange with a clangd server ({@link ClangRequest}): what to send, and what to do instead when it is skipped (no running
 * server) or rejected (the service is stopped). One that requires recovery is skipped, not sent, while the server has failed.
 */
public final class ClangInteraction implements ClangRequest {
  private final @NotNull ClangRequestType myType;
  private final @NonNls @NotNull String myName;
  private final @NotNull BiConsumer<ClangServer, ClangRemoteWorkspace> myAction;
  private final @NotNull Consumer<ClangRemoteWorkspace> myOnSkipped;
  private final @NotNull Runnable myOnRejected;
  private final boolean myRequiresRecover;

  /**
   * Package-private: build instances through ClangRequestBuilder.
   */
  ClangInteraction(@NotNull ClangRequestType type, @NonNls @NotNull String name, @NotNull BiConsumer<ClangServer, ClangRemoteWorkspace> action,
                   @NotNull Consumer<ClangRemoteWorkspace> onSkipped, @NotNull Runnable onRejected, boolean requiresRecover) {
    myType = type;
    myName = name;
    myAction = action;
    myOnSkipped = onSkipped;
    myOnRejected = onRejected;
    myRequiresRecover = requiresRecover;
  }

  /** An interaction of the type {@link ClangRequestType#Misc}, described by its name. */
  public static @NotNull ClangRequestBuilder newInteraction(@NonNls @NotNull String name) {
    return new ClangRequestBuilder(ClangRequestType.Misc, name);
  }

  @Override
  public @NotNull ClangRequestType getType() {
    return myType;
  }

  @Override
  public @NotNull String getDescription() {
    // A name "reparse" with recovery required reads "reparse[recover needed]".
    return myName + "[" + (myRequiresRecover ? "recover needed" : "no recover") + "]";
  }

  @Override
  public boolean requiresRecover() {
    return myRequiresRecover;
  }

  @Override
  public void send(@NotNull ClangServer server, @NotNull ClangRemoteWorkspace workspace) {
    // Runs on the caller's thread; ClangRequestsPlanner calls it on the messaging thread.
    myAction.accept(server, workspace);
  }

  @Override
  public void onSkipped(@NotNull ClangRemoteWorkspace workspace) {
    // Gets the workspace so a skipped request can still update local state without a server.
    myOnSkipped.accept(workspace);
  }

  @Override
  public void onRejected() {
    // Takes no workspace: a request is rejected only once the service is stopped.
    myOnRejected.run();
  }
}
