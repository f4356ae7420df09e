/*
 * Supplies the default text for each kind of single DFA value. Null pointers and booleans are
 * spelled by their type in the value's context. PSI-backed values reuse source text or a type
 * name, characters are quoted, and numbers are formatted according to their numeric type. Infinite
 * bounds print as MIN and MAX, enums as their quoted name, and the unknown case as a fixed phrase.
 * Subclasses override individual methods and inherit the rest.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.representation.value

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFAAllocationValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFABoolValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFACharValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFADouble
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFAEnumValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFAFiniteNumberValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFALiteralValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFANegativeInfValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFANullptrValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFAPSIValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFAPositiveInfValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFAStaticArrayValue
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCNumericType
import com.jetbrains.cidr.lang.types.OCRealType
import com.jetbrains.cidr.lang.types.OCType

open class OCDfaValueRepresentationBasic : OCDfaValueRepresentationProvider {
  override fun makeOCDFANullptrValueRepr(value: OCDFANullptrValue): String {
    return value.type.getDefaultValue(value.context)
  }

  override fun makeOCDFAPSIValueRepr(value: OCDFAPSIValue): String {
    // This when has no else branch, so it compiles only while these three cases cover every kind
    // of OCDFAPSIValue. A new kind must be added here.
    return when (value) {
      is OCDFAAllocationValue -> value.alloc.text
      is OCDFALiteralValue -> value.literal.text
      is OCDFAStaticArrayValue -> value.type.getNameForPresentation(OCType.Presentation.BEST,
                                                                    OCResolveContext.forPsi(value.declarator as PsiElement), true, 0)
    }
  }

  override fun makeOCDFABoolValueRepr(value: OCDFABoolValue): String {
    return value.baseType.getValue(value.value, value.context)
  }

  override fun makeOCDFACharValueRepr(value: OCDFACharValue): String {
    // The stored code is converted with toChar and quoted, so 65 shows as 'A'.
    return "'" + value.value.toChar() + "'"
  }

  override fun makeOCDFAFiniteNumberValueRepr(value: OCDFAFiniteNumberValue): String {
    return when (val type: OCNumericType = value.type) {
      is OCIntType -> {
        // An integer-typed value can still hold a double. It is printed as is rather than being
        // converted with toInt.
        if (value.number is OCDFADouble) {
          value.number.toString()
        }
        else {
          value.number.toInt().toString()
        }
      }
      is OCRealType -> {
        // Real types always print through Double, so a whole number like 2 appears as 2.0.
        value.number.toDouble().toString()
      }
      else -> {
        value.number.toString()
      }
    }
  }

  override fun makeOCDFANegativeInfValueRepr(value: OCDFANegativeInfValue): String = "MIN"

  override fun makeOCDFAPositiveInfValueRepr(value: OCDFAPositiveInfValue): String = "MAX"

  /**
   * Enums show only their name in quotes, with no numeric value.
   */
  override fun makeOCDFAEnumValueRepr(value: OCDFAEnumValue): String = "'" + value.name + "'"

  override fun makeOCDFAEmptyStrValueRepr(): String {
    return ""
  }

  override fun makeOCDFAUnknownValueRepr(): String = "unknown const"
}
