/*
 * Holds one hand-entered clangd call: whether it is a request, its method name, and its params as
 * raw JSON text.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.google.gson.JsonElement
import com.google.gson.JsonParser

data class ClangCommand(var request: Boolean = true,
                        var method: String = "",
                        var params: String = "") {

  /**
   * Returns null for empty params; any other text is parsed by Gson, which throws
   * JsonParseException if the JSON is malformed.
   */
  fun parseParams(): JsonElement? {
    if (params.isEmpty()) {
      return null
    }
    return JsonParser().parse(params)
  }
}
