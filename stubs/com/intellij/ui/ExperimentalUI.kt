// Stand-in for the IDE platform's ExperimentalUI: whether the new UI is on (system property ide.experimental.ui).
package com.intellij.ui

object ExperimentalUI {
  @JvmStatic
  fun isNewUI(): Boolean = java.lang.Boolean.getBoolean("ide.experimental.ui")
}
