// Stand-in for the C++ front end's struct, class and enum (and enum class) types, by their symbol.
package com.jetbrains.cidr.lang.types

import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol

class OCStructType @JvmOverloads constructor(private val symbol: OCStructSymbol, val isEnum: Boolean = false, val isEnumClass: Boolean = false) : OCType() {
  fun getSymbol(): OCStructSymbol = symbol
}
