// Stand-in for the IDE platform's SystemProperties.
package com.intellij.util

object SystemProperties {
  @JvmStatic
  fun getUserHome(): String = System.getProperty("user.home")
}
