// Stand-in for the IDE platform's CustomCodeStyleSettings: a language's own code style options, saved under their tag name.
package com.intellij.psi.codeStyle

abstract class CustomCodeStyleSettings protected constructor(val tagName: String, val container: CodeStyleSettings)
