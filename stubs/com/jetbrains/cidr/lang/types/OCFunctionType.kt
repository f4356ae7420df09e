// Stand-in for the C++ front end's function types, by their return type.
package com.jetbrains.cidr.lang.types

class OCFunctionType(private val returnType: OCType) : OCType() {
  fun getReturnType(): OCType = returnType
}
