// Stand-in for the IDE platform's ParametersListUtil: command-line arguments to one line and back (quotes keep spaces).
package com.intellij.util.execution

object ParametersListUtil {
  @JvmStatic
  fun join(parameters: List<String>): String =
    parameters.joinToString(" ") { if (it.isEmpty() || it.any { c -> c.isWhitespace() || c == '"' }) "\"" + it.replace("\"", "\\\"") + "\"" else it }

  @JvmStatic
  fun parse(parameterString: String, keepQuotes: Boolean): List<String> {
    val result = mutableListOf<String>()
    val current = StringBuilder()
    var inQuotes = false
    var inToken = false
    var i = 0
    while (i < parameterString.length) {
      val c = parameterString[i]
      when {
        c == '\\' && i + 1 < parameterString.length && parameterString[i + 1] == '"' -> { current.append('"'); i++; inToken = true }
        c == '"' -> { inQuotes = !inQuotes; inToken = true; if (keepQuotes) current.append(c) }
        c.isWhitespace() && !inQuotes -> { if (inToken) result.add(current.toString()); current.setLength(0); inToken = false }
        else -> { current.append(c); inToken = true }
      }
      i++
    }
    if (inToken) result.add(current.toString())
    return result
  }
}
