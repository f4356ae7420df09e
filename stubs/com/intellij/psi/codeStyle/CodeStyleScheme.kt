// Stand-in for the IDE platform's CodeStyleScheme: named code style settings.
package com.intellij.psi.codeStyle

class CodeStyleScheme(val name: String, val codeStyleSettings: CodeStyleSettings)
