// Stand-in for the IDE platform's PsiReference: a name in an element that refers to a declaration: its element, its range in
// the element and its text.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

public interface PsiReference {
  @NotNull PsiElement getElement();

  @NotNull TextRange getRangeInElement();

  @NotNull String getCanonicalText();
}
