// Stand-in for the IDE's YAML plug-in file type; its files' PSI is YAMLFile.
package org.jetbrains.yaml

import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLFile

class YAMLFileType private constructor() : FileType {
  override val name: String = "YAML"

  companion object {
    @JvmField
    val YML = YAMLFileType()

    init {
      PsiManager.registerFileFactory(YML) { project, file -> YAMLFile(project, file) }
    }
  }
}
