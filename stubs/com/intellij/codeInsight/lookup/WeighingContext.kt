// Stand-in for the IDE platform's WeighingContext: the typed text an element is matched against.
package com.intellij.codeInsight.lookup

interface WeighingContext {
  fun itemPattern(element: LookupElement): String
}
