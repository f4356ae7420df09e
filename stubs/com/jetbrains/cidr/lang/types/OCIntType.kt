// Stand-in for the C++ front end's integer types (bool and char included), by name.
package com.jetbrains.cidr.lang.types

import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.psi.OCFile
import com.jetbrains.cidr.lang.symbols.OCResolveContext

class OCIntType private constructor(val name: String) : OCNumericType() {
  val isChar: Boolean get() = this == CHAR

  /** A boolean [value] as a constant of this type: true/false for bool, 1/0 else. */
  fun getValue(value: Boolean, context: OCResolveContext): String = if (this == BOOL) value.toString() else if (value) "1" else "0"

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
