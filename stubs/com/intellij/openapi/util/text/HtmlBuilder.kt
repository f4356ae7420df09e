// Stand-in for the IDE platform's HtmlBuilder: builds an HTML fragment of escaped text and line breaks.
package com.intellij.openapi.util.text

class HtmlBuilder {
  private val html = StringBuilder()

  fun append(text: String): HtmlBuilder = apply {
    html.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
  }

  fun appendLink(target: String, text: String): HtmlBuilder = apply { html.append(HtmlChunk.link(target, text)) }

  fun wrapWithHtmlBody(): HtmlBuilder = HtmlBuilder().also { it.html.append("<html><body>").append(html).append("</body></html>") }

  fun br(): HtmlBuilder = apply { html.append("<br/>") }

  override fun toString(): String = html.toString()
}
