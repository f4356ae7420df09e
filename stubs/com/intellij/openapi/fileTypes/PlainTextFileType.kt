// Stand-in for the IDE platform's PlainTextFileType.
package com.intellij.openapi.fileTypes

class PlainTextFileType private constructor() : FileType {
  override val name: String = "PLAIN_TEXT"

  companion object {
    @JvmField
    val INSTANCE = PlainTextFileType()
  }
}
