package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangDaemonContext;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sends the requests ({@link ClangInteraction}s) of a clangd service to its server, in order on the service's messaging thread: rejected once the service
 * is stopped, skipped while no server runs.
 */
public class ClangRequestsPlanner {
  private final @NotNull ClangDaemonContext myContext;
  private final @NotNull Supplier<@Nullable ClangServer> myServer;
  private final @NotNull Executor myMessagingThread;

  public ClangRequestsPlanner(@NotNull ClangDaemonContext context,
                              @NotNull Supplier<@Nullable ClangServer> runningServer,
                              @NotNull Executor messagingThread) {
    myContext = context;
    myServer = runningServer;
    myMessagingThread = messagingThread;
  }

  public void sendImmediately(@NotNull ClangRequest request) {
    // A stopped service rejects the request even when no server runs; stop is checked first.
    if (myContext.isStopped()) {
      request.onRejected();
      return;
    }
    // The server is read once on the caller's thread; the queued task sends to that instance even
    // if another server has taken its place by then.
    ClangServer server = myServer.get();
    if (server == null) {
      // Skip and reject callbacks run on the caller's thread, not the messaging thread.
      request.onSkipped(myContext.getRemoteWorkspace());
      return;
    }
    myMessagingThread.execute(() -> request.send(server, myContext.getRemoteWorkspace()));
  }
}
