// Stand-in for the C++ front end's PSI: an element declaring a symbol.
package com.jetbrains.cidr.lang.psi

import com.jetbrains.cidr.lang.symbols.OCSymbol

interface OCSymbolDeclarator : OCElement {
  fun getSymbol(): OCSymbol?
}
