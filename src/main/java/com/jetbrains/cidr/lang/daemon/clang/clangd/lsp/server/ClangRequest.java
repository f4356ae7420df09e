package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Requests that are sent to the Clangd process.
 *
 * @see #newRequest(ClangRequestType) for instantiating a new request
 */
public interface ClangRequest {
  Logger LOG = Logger.getInstance(ClangRequest.class.getName());

  /**
   * @return {@link ClangRequestType} that is assigned to this request
   */
  @NotNull
  ClangRequestType getType();

  /**
   * Performs the request on the given server.
   *
   * @param server    server to interact with;
   * @param workspace workspace that sends this request.
   */
  void send(@NotNull ClangServer server,
            @NotNull ClangRemoteWorkspace workspace);

  /**
   * Called when the request is skipped instead of being sent.
   *
   * @param ws {@link ClangRemoteWorkspace} that manages this request.
   */
  default void onSkipped(@NotNull ClangRemoteWorkspace ws) {}

  /**
   * Called when the request is rejected.
   */
  default void onRejected() {}

  /**
   * @return title of request, used for Diagnostics
   */
  @NotNull
  default String getDescription() {
    // Reads as the type name plus the recover flag, e.g. "Reparse[recover needed]" or "Open[no
    // recover]".
    return getType() + "[" + (requiresRecover() ? "recover needed" : "no recover") + "]";
  }

  /**
   * @return true if the request needs recovery, see {@link #onSkipped(ClangRemoteWorkspace)}.
   */
  default boolean requiresRecover() {
    // Requests report no recovery unless they override this or are built with the flag set.
    return false;
  }

  /**
   * Create a request that performs the given action on the server
   *
   * @param requestType the type of request
   * @param action      the action to be performed on the server
   * @return a new request object
   */
  @NotNull
  static ClangRequest createSimple(@NotNull ClangRequestType requestType,
                                   @NotNull Consumer<? super ClangServer> action) {
    // Shorthand for a request that needs no recovery.
    return createSimple(requestType, action, false);
  }

  /**
   * Create a request that performs the given action on the server
   *
   * @param requestType the type of request
   * @param action      the action to be performed on the server
   * @param recover     see {@link #requiresRecover()}
   * @return a new request object
   */
  @NotNull
  static ClangRequest createSimple(@NotNull ClangRequestType requestType,
                                   @NotNull Consumer<? super ClangServer> action,
                                   boolean recover) {
    // The recover flag goes straight to the builder, so requiresRecover() returns exactly what was
    // passed here.
    return newRequest(requestType).action(action).requiresRecover(recover).create();
  }

  /**
   * Creates a {@link ClangRequestBuilder} for a request of the given type.
   */
  @NotNull
  static ClangRequestBuilder newRequest(@NotNull ClangRequestType requestType) {
    return new ClangRequestBuilder(requestType);
  }
}
