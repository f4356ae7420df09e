// Stand-in for the C++ front end's OCElementsRange: the code from one element to another of the same file.
package com.jetbrains.cidr.lang.util

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.TokenSet
import com.jetbrains.cidr.lang.parser.OCTokenTypes

class OCElementsRange(val firstElement: PsiElement, val lastElement: PsiElement) {
  private var containsCompositeElement = false

  val textRange: TextRange get() = firstElement.getTextRange().union(lastElement.getTextRange())

  fun setContainsCompositeElement(value: Boolean) {
    containsCompositeElement = value
  }

  /** The range grown to whole elements (the stand-in's elements are whole already). */
  fun expand(): OCElementsRange = this

  /** The range without its first and last elements of [tokens]; null if nothing is left. */
  fun trim(tokens: TokenSet): OCElementsRange? {
    val first = firstElement.takeUnless { OCElementUtil.getElementType(it) in tokens }
    val last = lastElement.takeUnless { OCElementUtil.getElementType(it) in tokens }
    return when {
      first != null && last != null -> OCElementsRange(first, last)
      first != null && first != lastElement -> OCElementsRange(first, first)
      last != null && last != firstElement -> OCElementsRange(last, last)
      else -> null
    }
  }

  fun isEmpty(): Boolean = textRange.isEmpty

  companion object {
    @JvmField
    val NON_IMPORTANT_TOKENS: TokenSet = TokenSet.create(OCTokenTypes.WHITE_SPACE)

    /** The ranges with those overlapping (or touching, if [mergeAdjacent]) joined, in the order of the file. */
    @JvmStatic
    fun mergeRanges(ranges: List<OCElementsRange>, mergeAdjacent: Boolean, mergeNested: Boolean): List<OCElementsRange> {
      val result = ArrayList<OCElementsRange>()
      for (range in ranges.sortedBy { it.textRange.startOffset }) {
        val last = result.lastOrNull()
        val joins = last != null && last.firstElement.getContainingFile() == range.firstElement.getContainingFile() &&
                    (range.textRange.startOffset < last.textRange.endOffset || mergeAdjacent && range.textRange.startOffset == last.textRange.endOffset)
        if (!joins) result.add(range)
        else if (range.textRange.endOffset > last!!.textRange.endOffset) result[result.size - 1] = OCElementsRange(last.firstElement, range.lastElement)
        else if (!mergeNested) result.add(range)
      }
      return result
    }
  }
}
