package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params

/** A DFA input tuple of a parsed file: the relation it belongs to, the function it was found in, its attribute values. */
class ClionDFATuple {
  /**
   * The defaults are empty values, not null, for a tuple built without values.
   */
  var relation: String = ""
  var function: String = ""
  var attributes: List<String> = emptyList()
}
