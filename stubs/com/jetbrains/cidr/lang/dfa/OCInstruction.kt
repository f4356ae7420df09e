// Stand-in for the C++ front end's legacy control-flow instructions: what an instruction does and the element it takes its value from.
package com.jetbrains.cidr.lang.dfa

import com.intellij.psi.PsiElement

class OCInstruction(val kind: InstructionKind, private val rValue: PsiElement?) {
  fun getRValue(): PsiElement? = rValue

  enum class InstructionKind { DECLARATOR }
}
