/*
 * Describes an indexer command by name and argument. The fixed commands are shared constants, and
 * each setter builds a fresh command with its value written as text.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp

/**
 * A command to the clangd indexer ([ClangdIndexerService.executeCommand]): its name and its argument.
 */
class ClangIndexerCommand(val command: String, val argument: String = "") {
  /**
   * Compares names only, so any argument is ignored.
   */
  val isPause: Boolean get() = command == PAUSE.command
  val isResume: Boolean get() = command == RESUME.command

  /**
   * An empty argument prints as the name alone. Otherwise the name, a space and the argument are
   * printed, e.g. SET_INDEXING_THREADS(4) prints "setIndexingThreads 4".
   */
  override fun toString(): String = if (argument.isEmpty()) command else "$command $argument"

  companion object {
    val CANCEL = ClangIndexerCommand("cancel")
    val CLEAR_CACHES = ClangIndexerCommand("clearCaches")
    val REBUILD = ClangIndexerCommand("rebuild")
    val REINDEX = ClangIndexerCommand("reindex")
    val PAUSE = ClangIndexerCommand("pause")
    val RESUME = ClangIndexerCommand("resume")

    fun SET_SKIP_BODIES(value: Boolean) = ClangIndexerCommand("setSkipBodies", value.toString())
    fun SET_SKIP_IMPLICIT_INSTANTIATIONS(value: Boolean) = ClangIndexerCommand("setSkipImplicitInstantiations", value.toString())
    fun SET_RESTRICT_UPDATING_THREADS(value: Boolean) = ClangIndexerCommand("setRestrictUpdatingThreads", value.toString())
    fun SET_VERBOSE_LOG(value: Boolean) = ClangIndexerCommand("setVerboseLog", value.toString())
    fun SET_INDEXING_THREADS(value: Int) = ClangIndexerCommand("setIndexingThreads", value.toString())
  }
}
