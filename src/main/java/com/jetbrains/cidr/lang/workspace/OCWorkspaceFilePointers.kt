package com.jetbrains.cidr.lang.workspace

import java.util.concurrent.ConcurrentHashMap

/** Pointers to the workspace's files by URL, one for each URL and purpose. */
class OCWorkspaceFilePointers {
  /**
   * The only purpose there is; it is part of each pointer's identity.
   */
  enum class Purpose { FOR_SOURCES }

  data class FilePointer(val url: String, val purpose: Purpose)

  private val pointers = ConcurrentHashMap<FilePointer, FilePointer>()

  /**
   * putIfAbsent returns the pointer already stored, so equal url and purpose always give the one
   * instance first stored, even across threads.
   */
  fun createFor(url: String, purpose: Purpose): FilePointer = FilePointer(url, purpose).let { pointers.putIfAbsent(it, it) ?: it }
}
