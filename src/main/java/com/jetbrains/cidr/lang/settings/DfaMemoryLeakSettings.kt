package com.jetbrains.cidr.lang.settings

/** The functions the memory-leak analysis takes as allocating and as releasing memory, besides those clangd knows itself. */
object DfaMemoryLeakSettings {
  /**
   * Empty by default, so only the functions clangd knows count.
   */
  var allocatingFunctions: List<String> = emptyList()

  var deallocatingFunctions: List<String> = emptyList()
}
