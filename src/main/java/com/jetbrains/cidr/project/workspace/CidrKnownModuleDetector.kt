package com.jetbrains.cidr.project.workspace

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module

/** Tells modules that other plug-ins create on purpose from the stray modules of a project. */
interface CidrKnownModuleDetector {
  fun isKnown(module: Module): Boolean

  companion object {
    private val EP_NAME = ExtensionPointName.create<CidrKnownModuleDetector>("cidr.project.knownModuleDetector")

    @JvmStatic
    fun isKnownModule(module: Module): Boolean = EP_NAME.extensionList.any { it.isKnown(module) }
  }
}
