package com.intellij.cidr.translateCode

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** Translates a source text into another code (assembly...), shown beside the source in the translated-code editor. */
abstract class CidrTranslator(val type: String, val name: String) {
  /** Translates [text], the content of [file]; [command] is the user's own command line, else the translator makes one. */
  abstract fun translate(project: Project, file: VirtualFile, text: String, command: CidrTranslationCommand?): CidrTranslationResult

  companion object {
    /**
     * Translators register under "cidr.translator". The show action takes the first one.
     */
    @JvmField
    val EP_NAME: ExtensionPointName<CidrTranslator> = ExtensionPointName.create("cidr.translator")
  }
}
