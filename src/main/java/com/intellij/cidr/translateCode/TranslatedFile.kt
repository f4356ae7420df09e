package com.intellij.cidr.translateCode

import com.intellij.testFramework.LightVirtualFile

/** The translation of a source file, opened in the translated-code editor; [srcFileModStamp] is the source's stamp it was made from. */
class TranslatedFile(
  val translator: CidrTranslator,
  val translationResult: CidrTranslationResult,
  val srcFileModStamp: Long,
  srcFileName: String,
) : LightVirtualFile("$srcFileName.${translator.type}", translationResult.fileType, translationResult.text)
