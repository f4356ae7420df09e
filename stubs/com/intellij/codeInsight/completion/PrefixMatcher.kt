// Stand-in for the IDE platform's PrefixMatcher: the text typed before the caret; an element matches when one of its lookup
// strings starts with it, ignoring case.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement

open class PrefixMatcher(val prefix: String) {
  /**
   * This matches only a case-insensitive start. The platform's PrefixMatcher is abstract, and its
   * matchers also match camel humps.
   */
  open fun prefixMatches(name: String): Boolean = name.startsWith(prefix, ignoreCase = true)

  open fun prefixMatches(element: LookupElement): Boolean = element.allLookupStrings.any { prefixMatches(it) }

  open fun cloneWithPrefix(prefix: String): PrefixMatcher = PrefixMatcher(prefix)
}
