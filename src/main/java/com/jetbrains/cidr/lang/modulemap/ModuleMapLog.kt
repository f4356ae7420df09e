/*
 * Holds one logger that the module map code shares, under its category name.
 */
package com.jetbrains.cidr.lang.modulemap

import com.intellij.openapi.diagnostic.Logger

object ModuleMapLog {
  @JvmField
  val LOG: Logger = Logger.getInstance("#com.jetbrains.cidr.lang.modulemap")
}
