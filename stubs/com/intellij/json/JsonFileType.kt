// Stand-in for the IDE's JSON plug-in's JsonFileType.
package com.intellij.json

import com.intellij.openapi.fileTypes.FileType

class JsonFileType private constructor() : FileType {
  override val name: String = "JSON"

  companion object {
    @JvmField
    val INSTANCE = JsonFileType()
  }
}
