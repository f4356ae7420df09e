// Stand-in for the IDE platform's UnknownFileType: the type of a file no registered type claims.
package com.intellij.openapi.fileTypes

class UnknownFileType private constructor() : FileType {
  override val name: String = "UNKNOWN"

  companion object {
    @JvmField
    val INSTANCE = UnknownFileType()
  }
}
