/*
 * Kinds of clangd operations; a promise exposes one through getRequestType, and
 * ClangRequestPromiseImpl.toString prints its name().
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

/**
 * Request types sent to the clangd process.
 */
public enum ClangRequestType {
  Open,
  Close,
  CancelParse,
  Reparse,
  Save,
  Move,
  Delete,
  Change,
  GotoDefinition,
  DumpAST,
  DumpTokens,
  FormatRange,
  RequestClangFormat,
  ShutDown,
  Indent,
  Complete,
  RequestTimingsStat,
  DumpCompilationDatabase,
  DumpUnsavedFiles,
  DumpMemoryStat,
  CrashServer,
  Wait,
  Misc,
}
