// Stand-in for the C++ front end's types: a type with its const qualifier, arrays and references; OCIntType, OCStructType, OCFunctionType and
// OCTypeParameterType have files of their own.
package com.jetbrains.cidr.lang.types

import com.jetbrains.cidr.lang.symbols.OCResolveContext

open class OCType(val isConst: Boolean = false) {
  /** The type with typedefs and aliases followed (the stand-in has none). */
  open fun resolve(context: OCResolveContext): OCType = this
}

class OCArrayType(val arrayElementType: OCType) : OCType()

class OCCppReferenceType(val refType: OCType) : OCType()
