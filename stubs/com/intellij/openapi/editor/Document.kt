// Stand-in for the IDE platform's Document: the text of a file, by lines.
package com.intellij.openapi.editor

class Document(val text: String) {
  val lineCount: Int get() = if (text.isEmpty()) 0 else text.count { it == '\n' } + if (text.endsWith('\n')) 0 else 1
}
