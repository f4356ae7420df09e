// Stand-in for the C++ front end's symbols (OCSymbol, OCSymbolWithParent, OCResolveContext, OCVisibility): a named declaration with the visibility it was declared with.
package com.jetbrains.cidr.lang.symbols

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.types.OCType

open class OCSymbol(val name: String, val declaredVisibility: OCVisibility? = null) {
  open val kind: OCSymbolKind get() = OCSymbolKind.LOCAL_VARIABLE

  open val type: OCType get() = OCType()

  /** The file the symbol is declared in, where known. */
  open val containingFile: com.intellij.openapi.vfs.VirtualFile? get() = null

  /** The offset of the symbol's name in [containingFile], where known. */
  open val offset: Int get() = -1

  /** Set where nothing uses the symbol (the [[maybe_unused]] attribute). */
  var isUnused: Boolean = false

  open fun getResolvedType(context: OCResolveContext): OCType = type.resolve(context)

  fun getNameWithKindUppercase(context: OCResolveContext): String = "${kind.nameUppercase} '$name'"

  fun getNameWithKindLowercase(context: OCResolveContext): String = "${kind.nameLowercase} '$name'"
}

/** A symbol declared inside another. */
interface OCSymbolWithParent {
  fun getParent(): OCSymbol?
}

class OCResolveContext {
  companion object {
    @JvmStatic
    fun forPsi(element: PsiElement?): OCResolveContext = OCResolveContext()
  }
}

enum class OCVisibility {
  PUBLIC, PROTECTED, PRIVATE;

  companion object {
    @JvmStatic
    fun getDeclaredVisibility(symbol: OCSymbol?, project: Project): OCVisibility? = symbol?.declaredVisibility
  }
}
