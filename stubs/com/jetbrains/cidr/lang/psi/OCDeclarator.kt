// Stand-in for the C++ front end's PSI: a declarator: the name declared, its symbol and initializers.
package com.jetbrains.cidr.lang.psi

import com.jetbrains.cidr.lang.symbols.OCSymbol

interface OCDeclarator : OCElement {
  fun getSymbol(): OCSymbol?

  fun getName(): String?

  fun getInitializers(): List<OCExpression>
}
