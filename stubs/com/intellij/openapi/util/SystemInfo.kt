// Stand-in for the IDE platform's SystemInfo: the operating system this runs on.
package com.intellij.openapi.util

object SystemInfo {
  @JvmField val isWindows: Boolean = SystemInfoRt.isWindows
  @JvmField val isMac: Boolean = SystemInfoRt.isMac
  @JvmField val isLinux: Boolean = SystemInfoRt.isLinux
  @JvmField val isWin11OrNewer: Boolean = isWindows && System.getProperty("os.name").contains("11")
}
