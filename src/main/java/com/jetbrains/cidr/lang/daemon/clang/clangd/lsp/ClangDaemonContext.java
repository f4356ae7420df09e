/*
 * Holds everything one clangd service instance uses: its project, its kind, its descriptor, a
 * message bus of its own, an IDE facade built by ClangdBridge from the descriptor and kind, a URL
 * converter, telemetry and a remote workspace. dispose marks the context stopped and then stops
 * the facade. The kind alone decides whether the instance counts as an indexer: any kind other
 * than Clangd does, and only Indexer counts as a regular one.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.util.messages.MessageBus;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdBridge;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.telemetry.ClangTelemetry;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangRemoteWorkspace;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangRemoteWorkspaceImpl;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * What one clangd service lives in: its project and kind, its own message bus, the IDE facade and URL converter it uses.
 * Disposed when the service stops.
 */
public class ClangDaemonContext implements Disposable {
  /** Compile commands the user set by hand, by file path ("UseThisCommandToParseHeaders" for headers). */
  public static final Key<Map<String, List<String>>> USER_DEFINED_COMPILATION_COMMANDS = Key.create("USER_DEFINED_COMPILATION_COMMANDS");
  public static final Key<String> TRACE_FILE_PATH = Key.create("CLANGD_TRACE_FILE_PATH");
  public static final Key<String> MIRROR_FILE_PATH = Key.create("CLANGD_MIRROR_FILE_PATH");

  private final @NotNull Project myProject;
  private final @NotNull ClangLanguageService.Kind myKind;
  private final @NonNls @NotNull String myDescriptor;
  /**
   * This bus is private to the context, so messages on it reach only subscribers that are given
   * this context.
   */
  private final @NotNull MessageBus myMessageBus = new MessageBus();
  private final @NotNull ClangIdeFacade myIdeFacade;
  private final @NotNull ClangUrlConverter myUrlConverter;
  private final @NotNull ClangTelemetry myTelemetry = new ClangTelemetry();
  /**
   * The field is volatile so a stop done in dispose is seen by threads that later read isStopped.
   */
  private volatile boolean myStopped;
  private final @NotNull ClangRemoteWorkspaceImpl myRemoteWorkspace = new ClangRemoteWorkspaceImpl();

  public ClangDaemonContext(@NotNull Project project, @NotNull ClangLanguageService.Kind kind, @NonNls @NotNull String descriptor) {
    myProject = project;
    myKind = kind;
    myDescriptor = descriptor;
    // The facade is chosen by the same descriptor and kind the context keeps.
    myIdeFacade = ClangdBridge.createClangIdeFacade(descriptor, kind);
    myUrlConverter = new ClangUrlConverter();
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull ClangLanguageService.Kind getKind() {
    return myKind;
  }

  public @NonNls @NotNull String getDescriptor() {
    return myDescriptor;
  }

  public @NotNull MessageBus getMessageBus() {
    return myMessageBus;
  }

  public @NotNull ClangIdeFacade getIdeFacade() {
    return myIdeFacade;
  }

  public @NotNull ClangUrlConverter getUrlConverter() {
    return myUrlConverter;
  }

  public @NotNull ClangTelemetry getTelemetry() {
    return myTelemetry;
  }

  /** The files as the server holds them (opened, saved, their compile commands), and whether it is paused. */
  public @NotNull ClangRemoteWorkspace getRemoteWorkspace() {
    return myRemoteWorkspace;
  }

  public boolean isStopped() {
    return myStopped;
  }

  public boolean isAnyIndexer() {
    // Any kind other than Clangd counts as an indexer here.
    return myKind != ClangLanguageService.Kind.Clangd;
  }

  public boolean isRegularIndexer() {
    // This is narrower than isAnyIndexer: only the Indexer kind qualifies.
    return myKind == ClangLanguageService.Kind.Indexer;
  }

  @Override
  public void dispose() {
    // The flag is set before the facade stops, so isStopped already reads true while stopping is
    // under way.
    myStopped = true;
    myIdeFacade.stop();
  }
}
