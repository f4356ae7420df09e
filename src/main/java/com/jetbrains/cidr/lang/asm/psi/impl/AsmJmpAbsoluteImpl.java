/*
 * Wraps a parsed AST node so that visitors that are AsmVisitor reach visitJmpAbsolute; the class
 * has no accessors of its own.
 */
package com.jetbrains.cidr.lang.asm.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.cidr.lang.asm.psi.AsmJmpAbsolute;
import com.jetbrains.cidr.lang.asm.psi.AsmVisitor;

import org.jetbrains.annotations.NotNull;

public class AsmJmpAbsoluteImpl extends ASTWrapperPsiElement implements AsmJmpAbsolute {
  public AsmJmpAbsoluteImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final AsmVisitor visitor) {
    visitor.visitJmpAbsolute(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Other visitor types fall back to the generic element handling of the base class.
    if (visitor instanceof AsmVisitor) accept((AsmVisitor)visitor);
    else super.accept(visitor);
  }
}
