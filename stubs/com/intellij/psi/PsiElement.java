// Stand-in for the IDE platform's PsiElement: an element of a source file, with its place in the file and its parent.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElement {
  @NotNull Project getProject();

  @Nullable PsiElement getParent();

  default @Nullable PsiElement getContext() {
    return getParent();
  }

  /**
   * Empty by default here, so tree walks find no children.
   */
  default PsiElement @NotNull [] getChildren() {
    return new PsiElement[0];
  }

  @NotNull PsiFile getContainingFile();

  @NotNull TextRange getTextRange();

  default int getTextOffset() {
    return getTextRange().getStartOffset();
  }

  @NotNull String getText();

  @NotNull ASTNode getNode();

  default void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }
}
