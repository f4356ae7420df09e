// Stand-in for the C++ front end's legacy search of a symbol's definitions in a control-flow graph: the declarators of the symbol.
package com.jetbrains.cidr.lang.dfa

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.symbols.OCSymbol

class OCLocalDefinitionsSearcher(private val graph: OCControlFlowGraph, private val symbol: OCSymbol, private val place: PsiElement?,
                                 private val strict: Boolean, private val includeDeclarators: Boolean, private val includeAssignments: Boolean) {
  private val found = ArrayList<OCInstruction>()

  fun process() {
    found.clear()
    graph.instructions.filterTo(found) { (it.getRValue() as? OCDeclarator)?.getSymbol() == symbol }
  }

  fun getInstructionsOfKind(kind: OCInstruction.InstructionKind): Collection<OCInstruction> = found.filter { it.kind == kind }
}
