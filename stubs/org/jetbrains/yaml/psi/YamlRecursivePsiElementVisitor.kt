// Stand-in for the IDE's YAML plug-in visitor that goes down the whole YAML tree, key-values included.
package org.jetbrains.yaml.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor

abstract class YamlRecursivePsiElementVisitor : PsiElementVisitor() {
  open fun visitKeyValue(keyValue: YAMLKeyValue) = visitElement(keyValue)

  override fun visitElement(element: PsiElement) {
    for (child in element.getChildren()) child.accept(this)
  }
}
