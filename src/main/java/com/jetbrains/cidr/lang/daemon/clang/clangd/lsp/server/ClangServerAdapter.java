/*
 * Implements every ClangServer method by forwarding it unchanged to a wrapped server and handing
 * back the delegate's own result. A subclass can therefore intercept one call and still reach
 * clangd by calling super. Nothing is copied or buffered: arguments pass by reference, and
 * returned futures are the delegate's own objects. Because the class is concrete, each method
 * added to ClangServer must get a forwarder here, or the build fails.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.google.gson.JsonObject;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionItem;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionList;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionTestRunLineMarker;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionTestRunLineMarkersParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionCheckPreprocessedCaseParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionClangPreprocessParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionClangPreprocessResult;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionDocumentRangeFormattingParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionSymbolInformation;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionWorkspaceSymbolParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClangdInlayHint;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionCancelParseParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionDidCloseTextDocumentParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionDidDeleteTextDocumentParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionFileStats;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionFlushCustomTasksParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionIndexerCommandParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionIndexerParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunBuildDfaParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunClangTidyParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunClazyParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionMemoryUsageInfo;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDiagnosticsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionReparseTextDocumentParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.InlayHintsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.navigationLight.ClangLightSymbolInfoResponse;
import com.jetbrains.cidr.lang.highlighting.ClangBracketMatchResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import org.jetbrains.annotations.NotNull;

/**
 * A {@link ClangServer} passing every call to another one; subclasses override the calls they watch.
 */
public class ClangServerAdapter implements ClangServer {
  /**
   * The wrapped server, fixed at construction. Subclasses can see it and may call it directly to
   * bypass their own overrides.
   */
  protected final @NotNull ClangServer myDelegate;

  /**
   * Stores the delegate as given; nothing is sent to it here.
   */
  public ClangServerAdapter(@NotNull ClangServer delegate) {
    myDelegate = delegate;
  }

  /**
   * Forwards the LSP handshake. Under the protocol, this request comes first, and the client sends
   * initialized only after it gets the answer.
   */
  @Override
  public CompletableFuture<InitializeResult> initialize(InitializeParams params) {
    return myDelegate.initialize(params);
  }

  /**
   * initialized is a notification: it returns void, has no answer, and is forwarded as soon as the
   * caller sends it.
   */
  @Override
  public void initialized(InitializedParams params) {
    myDelegate.initialized(params);
  }

  /**
   * shutdown is a request and exit is a notification. The protocol expects exit only after the
   * shutdown answer, and this forwarding keeps whatever order the caller uses.
   */
  @Override
  public CompletableFuture<Object> shutdown() {
    return myDelegate.shutdown();
  }

  @Override
  public void exit() {
    myDelegate.exit();
  }

  /**
   * Hands out the delegate's document service unwrapped, so document calls made through it bypass
   * this adapter. A subclass that watches those calls must override this method as well.
   */
  @Override
  public TextDocumentService getTextDocumentService() {
    return myDelegate.getTextDocumentService();
  }

  /**
   * Any LanguageServer method not overridden in this class runs the interface's default body, not
   * the delegate's. The workspace service returned here is unwrapped too.
   */
  @Override
  public WorkspaceService getWorkspaceService() {
    return myDelegate.getWorkspaceService();
  }

  /**
   * Notifications return void, so any exception thrown by the delegate reaches the caller directly
   * instead of failing a future.
   */
  @Override
  public void clionReparse(ClionReparseTextDocumentParams params) {
    myDelegate.clionReparse(params);
  }

  @Override
  public void clionDidClose(ClionDidCloseTextDocumentParams params) {
    myDelegate.clionDidClose(params);
  }

  @Override
  public void clionDidDelete(ClionDidDeleteTextDocumentParams params) {
    myDelegate.clionDidDelete(params);
  }

  @Override
  public void clionCancelParse(ClionCancelParseParams params) {
    myDelegate.clionCancelParse(params);
  }

  /**
   * Returns the delegate's future itself, so a caller that cancels or completes it acts on the
   * very future the delegate holds.
   */
  @Override
  public CompletableFuture<Either<List<CLionCompletionItem>, CLionCompletionList>> clionCompletion(CompletionParams position) {
    return myDelegate.clionCompletion(position);
  }

  @Override
  public CompletableFuture<List<? extends SymbolInformation>> clionDefinition(TextDocumentPositionParams position) {
    return myDelegate.clionDefinition(position);
  }

  @Override
  public CompletableFuture<List<ClangdInlayHint>> clangdInlayHints(InlayHintsParams params) {
    return myDelegate.clangdInlayHints(params);
  }

  @Override
  public CompletableFuture<List<ClionTestRunLineMarker>> clionTestRunLineMarkers(ClionTestRunLineMarkersParams params) {
    return myDelegate.clionTestRunLineMarkers(params);
  }

  @Override
  public CompletableFuture<ClangBracketMatchResult> clionMatchAngleBracket(TextDocumentPositionParams position) {
    return myDelegate.clionMatchAngleBracket(position);
  }

  @Override
  public CompletableFuture<List<Range>> clionMatchPP(TextDocumentPositionParams position) {
    return myDelegate.clionMatchPP(position);
  }

  @Override
  public CompletableFuture<String> clionDumpAST(TextDocumentPositionParams position) {
    return myDelegate.clionDumpAST(position);
  }

  @Override
  public CompletableFuture<List<CLionSymbolInformation>> clionWorkspaceSymbol(CLionWorkspaceSymbolParams params) {
    return myDelegate.clionWorkspaceSymbol(params);
  }

  @Override
  public CompletableFuture<String> clionDumpTokens(TextDocumentPositionParams position) {
    return myDelegate.clionDumpTokens(position);
  }

  @Override
  public CompletableFuture<String> clionRequestServerState() {
    return myDelegate.clionRequestServerState();
  }

  @Override
  public CompletableFuture<ClionMemoryUsageInfo> clionDebugDumpMemoryStat() {
    return myDelegate.clionDebugDumpMemoryStat();
  }

  @Override
  public CompletableFuture<ClionPublishDiagnosticsParams> clionCheckPreprocessedCase(CLionCheckPreprocessedCaseParams params) {
    return myDelegate.clionCheckPreprocessedCase(params);
  }

  @Override
  public CompletableFuture<String> clionClangFormatConfiguration(TextDocumentPositionParams document) {
    return myDelegate.clionClangFormatConfiguration(document);
  }

  @Override
  public CompletableFuture<ClionFileStats> clionRequestTimingsStat(TextDocumentIdentifier document) {
    return myDelegate.clionRequestTimingsStat(document);
  }

  /**
   * Vendor range formatting, separate from the standard rangeFormatting reached through the
   * document service; overriding one does not affect the other.
   */
  @Override
  public CompletableFuture<List<? extends TextEdit>> clionRangeFormatting(CLionDocumentRangeFormattingParams params) {
    return myDelegate.clionRangeFormatting(params);
  }

  @Override
  public CompletableFuture<List<ClangLightSymbolInfoResponse>> clionLightIndex(TextDocumentIdentifier params) {
    return myDelegate.clionLightIndex(params);
  }

  @Override
  public CompletableFuture<List<ClangCommandLineArgument>> clionParseCommandLine(ClangCommandLine commandLine) {
    return myDelegate.clionParseCommandLine(commandLine);
  }

  @Override
  public CompletableFuture<CLionClangPreprocessResult> clionPreprocessFile(CLionClangPreprocessParams params) {
    return myDelegate.clionPreprocessFile(params);
  }

  @Override
  public CompletableFuture<Boolean> clionIndexerCommand(ClionIndexerCommandParams params) {
    return myDelegate.clionIndexerCommand(params);
  }

  @Override
  public CompletableFuture<Boolean> clionSetIndexerOpts(ClionIndexerParams params) {
    return myDelegate.clionSetIndexerOpts(params);
  }

  /**
   * The Integer answer is forwarded as is. An override that wants the number must chain on the
   * future, because the value is not there when the call returns.
   */
  @Override
  public CompletableFuture<Integer> clionNewCustomTasksBatch() {
    return myDelegate.clionNewCustomTasksBatch();
  }

  /**
   * Object-typed task answers are forwarded without being read.
   */
  @Override
  public CompletableFuture<Object> clionAddBuildDfaTasks(ClionRunBuildDfaParams params) {
    return myDelegate.clionAddBuildDfaTasks(params);
  }

  @Override
  public CompletableFuture<Object> clionAddClangTidyTasks(ClionRunClangTidyParams params) {
    return myDelegate.clionAddClangTidyTasks(params);
  }

  @Override
  public CompletableFuture<Object> clionAddClazyTasks(ClionRunClazyParams params) {
    return myDelegate.clionAddClazyTasks(params);
  }

  /**
   * Flush is forwarded like the add calls; nothing in this class ties it to an earlier batch or
   * checks the call order.
   */
  @Override
  public CompletableFuture<Object> clionFlushCustomTasksBatch(ClionFlushCustomTasksParams params) {
    return myDelegate.clionFlushCustomTasksBatch(params);
  }

  /**
   * Forwarded by name like every other call; the JsonObject reaches callers exactly as the
   * delegate produced it, with no reshaping.
   */
  @Override
  public CompletableFuture<JsonObject> memoryUsage() {
    return myDelegate.memoryUsage();
  }
}
