// Stand-in for the C++ front end's floating-point types, by name.
package com.jetbrains.cidr.lang.types

class OCRealType private constructor(val name: String) : OCNumericType() {
  companion object {
    @JvmField val FLOAT = OCRealType("float")
    @JvmField val DOUBLE = OCRealType("double")
  }
}
