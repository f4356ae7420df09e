// Stand-in for the IDE's YAML plug-in file type.
package org.jetbrains.yaml

import com.intellij.openapi.fileTypes.FileType

class YAMLFileType private constructor() : FileType {
  override val name: String = "YAML"

  companion object {
    @JvmField
    val YML = YAMLFileType()
  }
}
