// Stand-in for the C++ front end's OCRecursiveVisitor: visits every element under the one it starts at, by its kind.
package com.jetbrains.cidr.lang.psi.visitors

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.jetbrains.cidr.lang.psi.OCClassDeclaration
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition
import com.jetbrains.cidr.lang.psi.OCStruct

abstract class OCRecursiveVisitor : PsiElementVisitor() {
  override fun visitElement(element: PsiElement) {
    when (element) {
      is OCClassDeclaration -> visitClassDeclaration(element)
      is OCStruct -> visitStruct(element)
      is OCFunctionDefinition -> visitFunctionDefinition(element)
    }
    element.getChildren().forEach { it.accept(this) }
  }

  open fun visitClassDeclaration(dcl: OCClassDeclaration) {}

  open fun visitStruct(struct: OCStruct) {}

  open fun visitFunctionDefinition(functionDefinition: OCFunctionDefinition) {}
}
