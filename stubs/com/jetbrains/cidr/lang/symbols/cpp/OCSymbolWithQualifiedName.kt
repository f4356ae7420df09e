// Stand-in for the C++ front end's C++ symbols: structs, functions and declarators, each with the symbol that owns it.
package com.jetbrains.cidr.lang.symbols.cpp

import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCVisibility
import com.jetbrains.cidr.lang.types.OCType

open class OCSymbolWithQualifiedName(name: String, val owner: OCSymbolWithQualifiedName?, visibility: OCVisibility?) : OCSymbol(name, visibility) {
  fun getResolvedOwner(context: OCResolveContext): OCSymbolWithQualifiedName? = owner
}

class OCStructSymbol(name: String, val isStruct: Boolean, owner: OCSymbolWithQualifiedName? = null) : OCSymbolWithQualifiedName(name, owner, null)

class OCFunctionSymbol(name: String, owner: OCSymbolWithQualifiedName?, visibility: OCVisibility? = null,
                       val isConst: Boolean = false, val isStatic: Boolean = false) : OCSymbolWithQualifiedName(name, owner, visibility) {
  fun isMember(context: OCResolveContext, checkOwner: Boolean): Boolean = owner is OCStructSymbol
}

class OCDeclaratorSymbol(name: String, owner: OCSymbolWithQualifiedName?, visibility: OCVisibility? = null, val type: OCType,
                         val isConst: Boolean = false, val isStatic: Boolean = false) : OCSymbolWithQualifiedName(name, owner, visibility) {
  fun getResolvedType(context: OCResolveContext): OCType = type
}
