/*
 * Mutable holder for published DFA inputs; the URI starts empty, the version at zero and the lists
 * as null.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params

class ClionPublishDFAInputsParams {
  var uri: String = ""
  var version: Int = 0
  var relationNames: List<String>? = null
  var files: List<String>? = null
  var strings: List<String>? = null
  var tuples: List<ClionDFATuple>? = null
}
