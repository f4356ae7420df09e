// Stand-in for the IDE platform's StringUtil (the members the plug-in calls).
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic
  fun startsWith(text: CharSequence, prefix: CharSequence): Boolean = text.startsWith(prefix)

  @JvmStatic
  fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

  @JvmStatic
  fun join(items: Collection<*>, separator: String): String = items.joinToString(separator)

  @JvmStatic
  fun toUpperCase(s: String): String = s.uppercase()

  @JvmStatic
  fun startsWith(text: CharSequence, startIndex: Int, prefix: CharSequence): Boolean =
    startIndex <= text.length && text.subSequence(startIndex, text.length).startsWith(prefix)

  @JvmStatic
  fun isNotEmpty(s: String?): Boolean = !s.isNullOrEmpty()

  @JvmStatic
  fun contains(text: CharSequence, part: CharSequence): Boolean = text.contains(part)

  /** The words of [text]: runs of letters and digits. */
  @JvmStatic
  fun getWordsIn(text: String): List<String> = Regex("[\\p{L}\\p{N}]+").findAll(text).map { it.value }.toList()

  @JvmStatic
  fun trimLeading(s: String, c: Char): String = s.trimStart(c)

  @JvmStatic
  fun trimTrailing(s: String, c: Char): String = s.trimEnd(c)

  @JvmStatic
  fun replace(text: String, oldS: String, newS: String): String = text.replace(oldS, newS)

  @JvmStatic
  fun isEmptyOrSpaces(s: String?): Boolean = s.isNullOrBlank()

  @JvmStatic
  fun equals(s1: String?, s2: String?): Boolean = s1 == s2

  @JvmStatic
  fun trim(s: String?): String? = s?.trim()

  @JvmStatic
  fun split(s: String, separator: String): List<String> = s.split(separator).filter { it.isNotEmpty() }

  @JvmStatic
  fun notNullize(s: String?): String = s ?: ""

  @JvmStatic
  fun notNullize(s: String?, defaultValue: String): String = s ?: defaultValue

  @JvmStatic
  fun equalsIgnoreCase(s1: String?, s2: String?): Boolean = s1.equals(s2, ignoreCase = true)

  @JvmStatic
  fun startsWithIgnoreCase(text: String, prefix: String): Boolean = text.startsWith(prefix, ignoreCase = true)

  /** The last index in [s] of any of the characters of [chars]; -1 if none is there. */
  @JvmStatic
  fun lastIndexOfAny(s: CharSequence, chars: String): Int = s.indexOfLast { it in chars }

  @JvmStatic
  fun trimStart(s: String, prefix: String): String = s.removePrefix(prefix)

  /** The zero-based line and column of [offset] in [text]; null if it is outside. */
  @JvmStatic
  fun offsetToLineColumn(text: CharSequence, offset: Int): LineColumn? {
    if (offset < 0 || offset > text.length) return null
    val lineStart = text.lastIndexOf('\n', offset - 1) + 1
    return LineColumn.of(text.subSequence(0, lineStart).count { it == '\n' }, offset - lineStart)
  }
  /** The lines of [text], each with its line break. */
  @JvmStatic
  fun splitByLinesKeepSeparators(text: String): Array<String> = Regex("[^\n]*\n|[^\n]+$").findAll(text).map { it.value }.toList().toTypedArray()

  /** The non-empty lines of [text], without line breaks. */
  @JvmStatic
  fun splitByLines(text: String): Array<String> = text.split('\n').map { it.removeSuffix("\r") }.filter { it.isNotEmpty() }.toTypedArray()

  /** [text] with each mnemonic marker (_ and &) doubled, so that it shows as itself in a menu. */
  @JvmStatic
  fun escapeMnemonics(text: String): String = text.replace("_", "__").replace("&", "&&")

  /** The text cut to maxLength with "\u2026" in it, the last suffixLength characters kept. */
  @JvmStatic
  fun shortenTextWithEllipsis(text: String, maxLength: Int, suffixLength: Int): String =
    if (text.length <= maxLength) text else text.substring(0, maxLength - suffixLength - 1) + "\u2026" + text.substring(text.length - suffixLength)
}
