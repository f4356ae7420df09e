// Stand-in for the C++ front end's types: a type with its const qualifier, arrays, references and pointers; OCIntType, OCStructType, OCFunctionType and
// OCTypeParameterType have files of their own.
package com.jetbrains.cidr.lang.types

import com.jetbrains.cidr.lang.symbols.OCResolveContext

open class OCType(val isConst: Boolean = false) {
  /** The type with typedefs and aliases followed (the stand-in has none). */
  open fun resolve(context: OCResolveContext): OCType = this

  open fun isPointer(): Boolean = false

  enum class Presentation { BEST }

  /** The type as code names it (null: it has no name). */
  fun getNameForPresentation(presentation: Presentation, context: OCResolveContext, canonical: Boolean, depth: Int): String? = when (this) {
    is OCIntType -> name
    is OCRealType -> name
    is OCPointerType -> refType.getNameForPresentation(presentation, context, canonical, depth)?.let { "$it *" }
    is OCArrayType -> arrayElementType.getNameForPresentation(presentation, context, canonical, depth)?.let { "$it[]" }
    else -> null
  }

  /** The value a variable of the type starts with when value-initialized, as code. */
  open fun getDefaultValue(context: OCResolveContext): String = "0"
}

class OCPointerType(val refType: OCType) : OCType() {
  override fun isPointer(): Boolean = true

  override fun getDefaultValue(context: OCResolveContext): String = "nullptr"
}

class OCArrayType(val arrayElementType: OCType) : OCType()

class OCCppReferenceType(val refType: OCType) : OCType()
