/*
 * Rewrites string tokens inside a literal expression so that a document range reads as new
 * content. If one token covers the range, only that token is rewritten. Otherwise the change is
 * narrowed by a shared prefix and suffix and spread over every token it overlaps. Each rewrite
 * reparses the token, escapes non-raw text and replaces the leaf's text in place, and the same
 * expression object is returned.
 */
package com.jetbrains.cidr.lang.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.Segment
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.impl.source.tree.LeafElement
import com.jetbrains.cidr.lang.parser.OCTokenTypes
import com.jetbrains.cidr.lang.psi.OCLiteralExpression
import com.jetbrains.cidr.lang.util.OCStringLiteral
import com.jetbrains.cidr.lang.util.OCStringLiteralUtil

fun OCLiteralExpression.changeContentAtSegment(segmentInDocument: Segment,
                                               newContent: String,
                                               unreliable: Boolean = false): OCLiteralExpression {
  val nodes = node.getChildren(OCTokenTypes.ALL_STRINGS)

  // The first token whose absolute text range holds the whole segment is chosen.
  val node = nodes.find { it.textRange.contains(segmentInDocument) }

  if (node != null) {
    //Just replace the content
    return handleLiteralContentChange(this, node, newContent, unreliable)
  } else {
    // Example: text "abc" and new content "aXc" share the prefix "a (2) and the suffix c" (2), so
    // only X at [2,3) is new. The suffix is measured after the prefix, so the two never overlap.
    val commonPrefixLength = StringUtil.commonPrefixLength(this.node.text, newContent)
    val commonSuffixLength = StringUtil.commonSuffixLength(
        this.node.text.subSequence(commonPrefixLength, this.node.text.length),
        newContent.subSequence(commonPrefixLength, newContent.length))
    //Replace contents of each node
    val changedSegmentInDocument = TextRange.create(
      segmentInDocument.startOffset + commonPrefixLength,
      segmentInDocument.endOffset - commonSuffixLength
    )
    val changedSegmentInNewContent = TextRange.create(
      commonPrefixLength,
      newContent.length - commonSuffixLength
    )

    var fragmentInserted = false
    for (astNode in nodes) {
      val intersection = astNode.textRange.intersection(changedSegmentInDocument) ?: continue
      val intersectionInNode = intersection.shiftLeft(astNode.textRange.startOffset)
      // The first overlapped token gets the whole new fragment, and later overlapped tokens only
      // lose their overlapped text.
      val newContentFragment = if (fragmentInserted) "" else changedSegmentInNewContent.substring(newContent)
      fragmentInserted = true
      val newNodeText = intersectionInNode.replace(astNode.text, newContentFragment)

      handleLiteralContentChange(this, astNode, newNodeText, unreliable)
    }

    return this
  }
}

private fun handleLiteralContentChange(literalExpression: OCLiteralExpression, astNode: ASTNode, newContent: String,
                                       unreliable: Boolean): OCLiteralExpression {
  val parsedLiteral = OCStringLiteralUtil.parseStringLiteral(astNode.text)

  val newContentToHandle =
    if (unreliable) {
      detectActualContent(parsedLiteral, newContent)
    } else {
      newContent
    }

  val newTextFragmentEscaped = when {
    parsedLiteral.prefix.isRaw -> newContentToHandle
    else -> StringUtil.escapeStringCharacters(if (unreliable) {
      StringUtil.unescapeStringCharacters(newContentToHandle)
    } else {
      newContentToHandle
    })
  }

  // Non-empty old contents are replaced by a string replace. An empty raw body is filled between
  // its parentheses, and an empty ordinary literal is rebuilt from its prefix and quotes.
  val newText = when {
    parsedLiteral.contents.length > 0 -> astNode.text.replace(parsedLiteral.contents, newTextFragmentEscaped)
    parsedLiteral.prefix.isRaw -> astNode.text.replace("()", "(" + newTextFragmentEscaped + ")")
    else -> parsedLiteral.prefix.prefix + "\"" + newTextFragmentEscaped + "\""
  }


  (astNode.psi as LeafElement).replaceWithText(newText)
  return literalExpression
}

private fun detectActualContent(parsedLiteral: OCStringLiteral, newContent: String): String {
  val parsedLiteralNewContent = OCStringLiteralUtil.parseStringLiteral(newContent)

  // The new content is unwrapped to its contents only if it has the old token's prefix and is
  // either raw or quoted. Any other new content is used as given.
  val equalPrefixes = parsedLiteral.prefix == parsedLiteralNewContent.prefix &&
                      (parsedLiteral.prefix.isRaw || StringUtil.isQuotedString(newContent))

  return if (equalPrefixes) {
    parsedLiteralNewContent.contents
  } else {
    newContent
  }
}
