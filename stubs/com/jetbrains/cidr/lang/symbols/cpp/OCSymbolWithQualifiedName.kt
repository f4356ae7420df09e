// Stand-in for the C++ front end's C++ symbols: structs, functions and declarators, each with the symbol that owns it and the
// place it is declared.
package com.jetbrains.cidr.lang.symbols.cpp

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCVisibility
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.types.OCFunctionType
import com.jetbrains.cidr.lang.types.OCType

open class OCSymbolWithQualifiedName(name: String, val owner: OCSymbolWithQualifiedName?, visibility: OCVisibility?) : OCSymbol(name, visibility) {
  /** Where the front end found the declaration. */
  override var containingFile: VirtualFile? = null
  override var offset: Int = -1

  fun getResolvedOwner(context: OCResolveContext): OCSymbolWithQualifiedName? = owner
}

class OCStructSymbol(name: String, val isStruct: Boolean, owner: OCSymbolWithQualifiedName? = null, private val trivialDestructor: Boolean = true,
                     /** An enum's constants, by value. */
                     val enumConstants: Map<Int, OCSymbol> = emptyMap()) :
  OCSymbolWithQualifiedName(name, owner, null) {
  override val kind: OCSymbolKind get() = OCSymbolKind.STRUCT

  fun hasTrivialDestructor(context: OCResolveContext): Boolean = trivialDestructor
}

class OCFunctionSymbol(name: String, owner: OCSymbolWithQualifiedName?, visibility: OCVisibility? = null,
                       val isConst: Boolean = false, val isStatic: Boolean = false, returnType: OCType = OCType()) : OCSymbolWithQualifiedName(name, owner, visibility) {
  override val kind: OCSymbolKind get() = OCSymbolKind.FUNCTION_DECLARATION

  override val type: OCFunctionType = OCFunctionType(returnType)

  fun isMainFunction(): Boolean = name == "main" && owner == null

  fun isCppOperator(): Boolean = name.startsWith("operator") && name.length > "operator".length && !name["operator".length].isLetterOrDigit()

  fun isWinMainFunction(): Boolean = name == "WinMain" && owner == null

  fun isMember(context: OCResolveContext, checkOwner: Boolean): Boolean = owner is OCStructSymbol
}

class OCDeclaratorSymbol(name: String, owner: OCSymbolWithQualifiedName?, visibility: OCVisibility? = null, override val type: OCType,
                         val isConst: Boolean = false, val isStatic: Boolean = false, private val declaredKind: OCSymbolKind? = null) :
  OCSymbolWithQualifiedName(name, owner, visibility) {
  override val kind: OCSymbolKind get() = declaredKind ?: if (owner is OCStructSymbol) OCSymbolKind.STRUCT_FIELD else OCSymbolKind.GLOBAL_VARIABLE

  override fun getResolvedType(context: OCResolveContext): OCType = type
}
