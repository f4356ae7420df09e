/*
 * Wraps a parsed AST node so that AsmVisitor visitors reach visitGdbSymbol, and lists the
 * AsmSymbol elements directly under it.
 */
package com.jetbrains.cidr.lang.asm.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.asm.psi.AsmGdbSymbol;
import com.jetbrains.cidr.lang.asm.psi.AsmSymbol;
import com.jetbrains.cidr.lang.asm.psi.AsmVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AsmGdbSymbolImpl extends ASTWrapperPsiElement implements AsmGdbSymbol {
  public AsmGdbSymbolImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final AsmVisitor visitor) {
    visitor.visitGdbSymbol(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // An AsmVisitor gets the typed callback; any other visitor falls back to the base class
    // handling.
    if (visitor instanceof AsmVisitor) accept((AsmVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<AsmSymbol> getSymbolList() {
    // Only direct children are collected, in tree order; an element without any yields an empty
    // list.
    List<AsmSymbol> v = PsiTreeUtil.getChildrenOfTypeAsList(this, AsmSymbol.class);
    return v;
  }
}
