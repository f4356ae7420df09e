/*
 * Declares, beyond the standard LSP calls, each extra JSON-RPC method the client can send to
 * clangd, so that lsp4j can build a proxy that turns each Java call into a message named by its
 * annotation. Methods marked as notifications send and return at once with no answer. Methods
 * marked as requests return a future that completes when the matching response arrives, or
 * completes exceptionally on an error reply. Parameter and result types are written and read
 * through lsp4j's Gson setup, so their field names are the JSON keys on the wire.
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
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionMemoryUsageInfo;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDiagnosticsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionReparseTextDocumentParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunBuildDfaParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunClangTidyParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunClazyParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.InlayHintsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.navigationLight.ClangLightSymbolInfoResponse;
import com.jetbrains.cidr.lang.highlighting.ClangBracketMatchResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.services.LanguageServer;

/**
 * The vendor's clangd: a language server that also takes the methods below ({@code clion/*}, and clangd's own
 * {@code clangd/inlayHints}).
 */
public interface ClangServer extends LanguageServer {
  /**
   * Notification: there is no answer and no future, so the caller cannot learn whether clangd
   * acted on it. The string must match the server's handler name exactly, or the message goes
   * unhandled.
   */
  @JsonNotification("clion/reparse")
  void clionReparse(ClionReparseTextDocumentParams params);

  /**
   * Uses the vendor's own method name, apart from the standard textDocument/didClose, which is
   * reached through getTextDocumentService instead.
   */
  @JsonNotification("clion/didClose")
  void clionDidClose(ClionDidCloseTextDocumentParams params);

  @JsonNotification("clion/didDelete")
  void clionDidDelete(ClionDidDeleteTextDocumentParams params);

  @JsonNotification("clion/cancelParse")
  void clionCancelParse(ClionCancelParseParams params);

  /**
   * lsp4j fills the Either by the JSON shape of the result: an array becomes the left list, and an
   * object becomes the right completion list.
   */
  @JsonRequest("clion/completion")
  CompletableFuture<Either<List<CLionCompletionItem>, CLionCompletionList>> clionCompletion(CompletionParams position);

  /**
   * The wildcard lets the answer be read as SymbolInformation or a subtype, and callers can only
   * read from the list, not add to it.
   */
  @JsonRequest("clion/definition")
  CompletableFuture<List<? extends SymbolInformation>> clionDefinition(TextDocumentPositionParams position);

  /**
   * Carries clangd's own method prefix rather than the vendor's, yet travels over the same
   * connection as the rest.
   */
  @JsonRequest("clangd/inlayHints")
  CompletableFuture<List<ClangdInlayHint>> clangdInlayHints(InlayHintsParams params);

  @JsonRequest("clion/matchAngleBracket")
  CompletableFuture<ClangBracketMatchResult> clionMatchAngleBracket(TextDocumentPositionParams position);

  @JsonRequest("clion/matchPP")
  CompletableFuture<List<Range>> clionMatchPP(TextDocumentPositionParams position);

  @JsonRequest("clion/dumpAST")
  CompletableFuture<String> clionDumpAST(TextDocumentPositionParams position);

  @JsonRequest("clion/workspaceSymbol")
  CompletableFuture<List<CLionSymbolInformation>> clionWorkspaceSymbol(CLionWorkspaceSymbolParams params);

  @JsonRequest("clion/dumpTokens")
  CompletableFuture<String> clionDumpTokens(TextDocumentPositionParams position);

  /**
   * Takes no parameters, so lsp4j sends the request with no params.
   */
  @JsonRequest("clion/requestServerState")
  CompletableFuture<String> clionRequestServerState();

  @JsonRequest("clion/debugDumpMemoryStat")
  CompletableFuture<ClionMemoryUsageInfo> clionDebugDumpMemoryStat();

  /**
   * Answers with a diagnostics publication object as a reply, instead of clangd pushing it as a
   * notification.
   */
  @JsonRequest("clion/checkPreprocessedCase")
  CompletableFuture<ClionPublishDiagnosticsParams> clionCheckPreprocessedCase(CLionCheckPreprocessedCaseParams params);

  /**
   * Takes a full position, not just a document, although the answer is a single configuration
   * string.
   */
  @JsonRequest("clion/clangFormatConfiguration")
  CompletableFuture<String> clionClangFormatConfiguration(TextDocumentPositionParams document);

  @JsonRequest("clion/requestTimingsStat")
  CompletableFuture<ClionFileStats> clionRequestTimingsStat(TextDocumentIdentifier document);

  @JsonRequest("clion/rangeFormatting")
  CompletableFuture<List<? extends TextEdit>> clionRangeFormatting(CLionDocumentRangeFormattingParams params);

  /**
   * Takes a bare document identifier. Gson fills each ClangLightSymbolInfoResponse field by its
   * JSON key: name, kind and range.
   */
  @JsonRequest("clion/lightIndex")
  CompletableFuture<List<ClangLightSymbolInfoResponse>> clionLightIndex(TextDocumentIdentifier params);

  @JsonRequest("clion/parseCommandLine")
  CompletableFuture<List<ClangCommandLineArgument>> clionParseCommandLine(ClangCommandLine commandLine);

  @JsonRequest("clion/preprocessFile")
  CompletableFuture<CLionClangPreprocessResult> clionPreprocessFile(CLionClangPreprocessParams params);

  @JsonRequest("clion/testRunLineMarkers")
  CompletableFuture<List<ClionTestRunLineMarker>> clionTestRunLineMarkers(ClionTestRunLineMarkersParams params);

  /** Stock clangd's memory use as a tree of parts ({@code _self}, {@code _total} bytes each); known here so that lsp4j reads its
   *  answer to a request sent by name (lsp4j 0.23 reads the answer to a method it doesn't know as null). */
  @JsonRequest("$/memoryUsage")
  CompletableFuture<JsonObject> memoryUsage();

  /**
   * The indexer calls answer with a Boolean, which lsp4j reads from a JSON true or false.
   */
  @JsonRequest("clion/indexerCommand")
  CompletableFuture<Boolean> clionIndexerCommand(ClionIndexerCommandParams params);

  @JsonRequest("clion/setIndexerOpts")
  CompletableFuture<Boolean> clionSetIndexerOpts(ClionIndexerParams params);

  /**
   * The only call here that answers with an Integer; it takes no parameters.
   */
  @JsonRequest("clion/newCustomTasksBatch")
  CompletableFuture<Integer> clionNewCustomTasksBatch();

  /**
   * The answer is typed as Object, so callers can rely on its completion but not on a typed
   * result. The same holds for the three task calls that follow.
   */
  @JsonRequest("clion/addBuildDfaTasks")
  CompletableFuture<Object> clionAddBuildDfaTasks(ClionRunBuildDfaParams params);

  @JsonRequest("clion/addClangTidyTasks")
  CompletableFuture<Object> clionAddClangTidyTasks(ClionRunClangTidyParams params);

  @JsonRequest("clion/addClazyTasks")
  CompletableFuture<Object> clionAddClazyTasks(ClionRunClazyParams params);

  @JsonRequest("clion/flushCustomTasksBatch")
  CompletableFuture<Object> clionFlushCustomTasksBatch(ClionFlushCustomTasksParams params);
}
