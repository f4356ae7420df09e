// Stand-in for the IDE platform's StringUtil (the members the plug-in calls).
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic
  fun startsWith(text: CharSequence, prefix: CharSequence): Boolean = text.startsWith(prefix)

  @JvmStatic
  fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

  @JvmStatic
  fun join(items: Collection<*>, separator: String): String = items.joinToString(separator)
}
