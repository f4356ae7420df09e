// Stand-in for the IDE platform's CharArrayUtil (the members the plug-in calls).
package com.intellij.util.text

object CharArrayUtil {
  /** The first offset from [offset] on whose character is not one of [chars] (the text's length if none). */
  @JvmStatic
  fun shiftForward(text: CharSequence, offset: Int, chars: String): Int {
    var i = offset
    while (i < text.length && chars.indexOf(text[i]) >= 0) i++
    return i
  }
}
