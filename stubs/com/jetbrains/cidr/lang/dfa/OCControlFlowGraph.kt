// Stand-in for the C++ front end's legacy control-flow graph of a callable: its instructions in order.
package com.jetbrains.cidr.lang.dfa

import com.jetbrains.cidr.lang.psi.OCCallable

class OCControlFlowGraph(val callable: OCCallable, parent: OCControlFlowGraph?) {
  val instructions: MutableList<OCInstruction> = ArrayList()
}
