// Stand-in for the IDE platform's ArrayUtilRt.
package com.intellij.util

object ArrayUtilRt {
  @JvmStatic
  fun toStringArray(collection: Collection<String>?): Array<String> = collection?.toTypedArray() ?: emptyArray()
}
