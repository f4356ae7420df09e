// Stand-in for the C++ front end's integer types (bool and char included), by name.
package com.jetbrains.cidr.lang.types

import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.psi.OCFile
import com.jetbrains.cidr.lang.symbols.OCResolveContext

class OCIntType private constructor(val name: String) : OCType() {
  val isChar: Boolean get() = this == CHAR

  companion object {
    @JvmField val BOOL = OCIntType("bool")
    @JvmField val CHAR = OCIntType("char")
    @JvmField val INT = OCIntType("int")

    /** The type conditions have in [file]: bool in C++, int in C. */
    @JvmStatic
    fun getAppropriateBool(file: PsiFile): OCType = if (file is OCFile && !file.getKind().isCpp()) INT else BOOL

    @JvmStatic
    fun isBool(type: OCType?, context: OCResolveContext): Boolean = type?.resolve(context) == BOOL
  }
}
