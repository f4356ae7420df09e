// Stand-in for the IDE platform's FileUtilRt (the members the plug-in calls).
package com.intellij.openapi.util.io

object FileUtilRt {
  @JvmStatic
  fun getNameWithoutExtension(name: String): String = name.lastIndexOf('.').let { if (it > 0) name.substring(0, it) else name }
}
