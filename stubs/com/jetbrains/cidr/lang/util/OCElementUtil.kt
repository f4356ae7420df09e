// Stand-in for the C++ front end's OCElementUtil: an element's type and text.
package com.jetbrains.cidr.lang.util

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

object OCElementUtil {
  @JvmStatic
  fun getElementType(element: PsiElement?): IElementType? = element?.getNode()?.getElementType()

  /** The text as written, macro calls unexpanded (the stand-in expands none). */
  @JvmStatic
  fun getTextWithMacros(element: PsiElement): String = element.getText()

  /** Whether the element comes from a macro's expansion (the stand-in expands none). */
  @JvmStatic
  fun isPartOfMacroSubstitution(element: PsiElement): Boolean = false

  /** The element's kind and text, for messages. */
  @JvmStatic
  fun getElementDebugName(element: PsiElement): String = "${element.javaClass.simpleName}(${element.getText()})"
}
