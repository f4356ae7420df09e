package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionCompileCommandParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.WorkspaceFile;

/**
 * A file as clangd holds it: opened, saved, and the compile command it was sent.
 */
public interface RemoteWorkspaceFile extends WorkspaceFile {
  Key<Boolean> IS_OPENED = new Key<>("IS_OPENED", false);
  Key<Boolean> IS_SAVED = new Key<>("IS_SAVED", true);
  /**
   * Until set, a file counts as closed, saved and sent no compile command.
   */
  Key<ClionCompileCommandParams> REMOTE_COMPILATION_COMMAND = new Key<>("REMOTE_COMPILATION_COMMAND", null);
}
