package com.intellij.cidr.translateCode

import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.fileTypes.FileType

/** A translated text of the type [fileType], with its blocks, the command that made it and the translator's options. */
class CidrTranslationResult(
  val text: String,
  val blocks: List<CidrTranslatedCodeBlock>,
  val fileType: FileType,
  val command: CidrTranslationCommand?,
  val options: List<ToggleAction>,
)
