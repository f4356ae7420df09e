// Stand-in for the IDE platform's HtmlChunk: a piece of HTML.
package com.intellij.openapi.util.text

class HtmlChunk private constructor(private val html: String) {
  override fun toString(): String = html

  companion object {
    @JvmStatic
    fun link(target: String, text: String): HtmlChunk = HtmlChunk("<a href=\"${escape(target)}\">${escape(text)}</a>")

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
  }
}
