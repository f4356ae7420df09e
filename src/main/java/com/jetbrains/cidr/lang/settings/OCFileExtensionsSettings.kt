package com.jetbrains.cidr.lang.settings

import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CustomCodeStyleSettings

/**
 * An extension may sit in several pairs: "h" goes with both cpp and c, and cpp goes with both h
 * and hpp.
 */
class OCFileExtensionsSettings(container: CodeStyleSettings) : CustomCodeStyleSettings("OCFileExtensionsSettings", container) {
  /** The source extensions and the header extension of each, the preferred pair first. */
  @JvmField
  var FILE_EXTENSION_PAIRS_ORDERED: List<FileExtensionPair> =
    listOf(FileExtensionPair("cpp", "h"), FileExtensionPair("cc", "hh"), FileExtensionPair("cxx", "hxx"), FileExtensionPair("c", "h"),
           FileExtensionPair("cpp", "hpp"))
}
