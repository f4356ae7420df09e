// Stand-in for the C++ front end's PSI: a call: the expression naming what is called and the type of the call's result.
package com.jetbrains.cidr.lang.psi

import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.types.OCType

interface OCCallExpression : OCExpression {
  fun getFunctionReferenceExpression(): OCExpression?

  fun getResolvedType(context: OCResolveContext): OCType
}
