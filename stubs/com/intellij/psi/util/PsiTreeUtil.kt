// Stand-in for the IDE platform's PsiTreeUtil: walks up and down the PSI tree.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

object PsiTreeUtil {
  /** The nearest ancestor (or [element] itself unless [strict]) of one of [classes], not beyond the file. */
  @JvmStatic
  fun <T : PsiElement> getParentOfType(element: PsiElement?, aClass: Class<T>, strict: Boolean): T? =
    getParentOfType(element, strict, aClass)

  @JvmStatic
  fun <T : PsiElement> getParentOfType(element: PsiElement?, aClass: Class<T>): T? = getParentOfType(element, true, aClass)

  @JvmStatic
  fun <T : PsiElement> getParentOfType(element: PsiElement?, vararg classes: Class<out T>): T? = getParentOfType(element, true, *classes)

  @Suppress("UNCHECKED_CAST")
  private fun <T : PsiElement> getParentOfType(element: PsiElement?, strict: Boolean, vararg classes: Class<out T>): T? {
    var e = if (strict) element?.getParent() else element
    while (e != null) {
      if (classes.any { it.isInstance(e) }) return e as T
      if (e is PsiFile) return null
      e = e.getParent()
    }
    return null
  }

  @JvmStatic
  fun isAncestor(ancestor: PsiElement?, element: PsiElement, strict: Boolean): Boolean {
    var e: PsiElement? = if (strict) element.getParent() else element
    while (e != null) {
      if (e == ancestor) return true
      if (e is PsiFile) return false
      e = e.getParent()
    }
    return false
  }

  /** The first element under [element], depth first, of one of [classes]. */
  @JvmStatic
  fun <T : PsiElement> findChildOfAnyType(element: PsiElement?, vararg classes: Class<out T>): T? {
    for (child in element?.getChildren() ?: return null) {
      @Suppress("UNCHECKED_CAST")
      if (classes.any { it.isInstance(child) }) return child as T
      findChildOfAnyType(child, *classes)?.let { return it }
    }
    return null
  }
}
