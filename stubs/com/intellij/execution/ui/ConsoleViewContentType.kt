// Stand-in for the IDE platform's ConsoleViewContentType: the kind of a console's text.
package com.intellij.execution.ui

class ConsoleViewContentType private constructor(val name: String) {
  companion object {
    @JvmField val NORMAL_OUTPUT = ConsoleViewContentType("NORMAL_OUTPUT")
    @JvmField val ERROR_OUTPUT = ConsoleViewContentType("ERROR_OUTPUT")
  }
}
