package com.intellij.cidr.translateCode

/** The program a translation runs and its arguments, shown (and editable) in the editor's header. */
data class CidrTranslationCommand(val executablePath: String, val executableUiName: String, val parameters: List<String>)
