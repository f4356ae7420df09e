// Stand-in for the IDE platform's LookupElementPresentation: how an element shows in the completion list.
package com.intellij.codeInsight.lookup

import javax.swing.Icon

class LookupElementPresentation {
  var itemText: String? = null
  var tailText: String? = null
  var typeText: String? = null
  var icon: Icon? = null
  var isItemTextBold: Boolean = false
  var isStrikeout: Boolean = false
}
