// Stand-in for the IDE platform's ClientSystemInfo: the operating system of the client.
package com.intellij.openapi.client

import com.intellij.openapi.util.SystemInfoRt

object ClientSystemInfo {
  @JvmStatic
  fun isMac(): Boolean = SystemInfoRt.isMac
}
