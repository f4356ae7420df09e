// Stand-in for the C++ front end's legacy control-flow builder: an instruction for each declarator under the code, depth first.
package com.jetbrains.cidr.lang.dfa

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.psi.OCDeclarator

class OCControlFlowBuilder(parent: OCControlFlowBuilder?, private val graph: OCControlFlowGraph, context: Any?) {
  fun processFirstCodeFragment(code: PsiElement) {
    if (code is OCDeclarator) graph.instructions.add(OCInstruction(OCInstruction.InstructionKind.DECLARATOR, code))
    code.getChildren().forEach { processFirstCodeFragment(it) }
  }
}
