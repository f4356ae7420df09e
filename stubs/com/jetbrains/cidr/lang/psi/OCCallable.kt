// Stand-in for the C++ front end's PSI: a function, lambda or block, with its symbol.
package com.jetbrains.cidr.lang.psi

import com.jetbrains.cidr.lang.symbols.OCSymbol

interface OCCallable : OCElement {
  fun getSymbol(): OCSymbol?
}
