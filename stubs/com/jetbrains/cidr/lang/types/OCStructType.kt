// Stand-in for the C++ front end's struct, class and enum types, by their symbol.
package com.jetbrains.cidr.lang.types

import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol

class OCStructType(private val symbol: OCStructSymbol, val isEnum: Boolean = false) : OCType() {
  fun getSymbol(): OCStructSymbol = symbol
}
