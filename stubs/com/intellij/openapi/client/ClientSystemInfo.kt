// Stand-in for the IDE platform's ClientSystemInfo: the operating system of the client.
package com.intellij.openapi.client

object ClientSystemInfo {
  @JvmStatic
  fun isMac(): Boolean = System.getProperty("os.name").startsWith("Mac")
}
