// Stand-in for the C++ front end's PSI elements: the code of a text range of a file ([file] null: made from text, in no file but
// [context]'s). Its element type is the token its text is, if it is one.
package com.jetbrains.cidr.lang.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.lang.parser.OCTokenTypes
import com.jetbrains.cidr.lang.psi.OCExpression
import com.jetbrains.cidr.lang.psi.OCFile

class OCElementImpl(private val file: PsiFile?, private val range: TextRange, private val text: String, private val context: PsiElement? = null) :
  OCExpression, ASTNode {
  override fun getProject(): Project = getContainingFile().getProject()
  override fun getParent(): PsiElement? = (file as? OCFile)?.let { it.findReference(range) ?: it.findDeclarator(range) } ?: file
  override fun getContainingFile(): PsiFile = file ?: context!!.getContainingFile()
  override fun getTextRange(): TextRange = range
  override fun getText(): String = text
  override fun getNode(): ASTNode = this
  /**
   * Only tokens OCTokenTypes knows get their own type; any other text is CODE.
   */
  override fun getElementType(): IElementType = OCTokenTypes.forText(text)
  override fun toString(): String = text
}
