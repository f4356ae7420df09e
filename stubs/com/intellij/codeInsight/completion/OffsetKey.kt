// Stand-in for the IDE platform's OffsetKey: names an offset kept in an OffsetMap.
package com.intellij.codeInsight.completion

class OffsetKey private constructor(private val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmStatic
    fun create(name: String): OffsetKey = OffsetKey(name)
  }
}
