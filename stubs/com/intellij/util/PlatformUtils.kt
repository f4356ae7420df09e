// Stand-in for the IDE platform's PlatformUtils: which IDE runs, by the platform prefix (system property idea.platform.prefix).
package com.intellij.util

object PlatformUtils {
  @JvmStatic
  fun isAppCode(): Boolean = System.getProperty("idea.platform.prefix") == "AppCode"
}
