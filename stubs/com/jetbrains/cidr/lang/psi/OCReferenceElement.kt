// Stand-in for the C++ front end's PSI: a reference to a symbol.
package com.jetbrains.cidr.lang.psi

import com.jetbrains.cidr.lang.symbols.OCSymbol

interface OCReferenceElement : OCElement {
  fun resolveToSymbol(): OCSymbol?
}
