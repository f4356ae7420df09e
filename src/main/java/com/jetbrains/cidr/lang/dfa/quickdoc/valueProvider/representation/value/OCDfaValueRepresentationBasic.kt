/*
 * Supplies the default text for each kind of single DFA value, drawing on PSI text, type-driven
 * names or plain numbers depending on the kind. Subclasses override individual methods, as the
 * quick-doc variant does for enums, numbers and chars.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.representation.value

import com.intellij.rml.dfa.api.rml.DFAConstants
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFAAllocationValue
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFABoolValue
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFACharValue
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFADouble
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFAEnumValue
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFAFiniteNumberValue
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFALiteralValue
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFANegativeInfValue
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFANullptrValue
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFAPSIValue
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFAPositiveInfValue
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFAStaticArrayValue
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCRealType
import com.jetbrains.cidr.lang.types.OCType

open class OCDfaValueRepresentationBasic : OCDfaValueRepresentationProvider {
  override fun makeOCDFANullptrValueRepr(value: OCDFANullptrValue): String = value.type.getDefaultValue(value.context)

  override fun makeOCDFAPSIValueRepr(value: OCDFAPSIValue): String {
    // This when has no else branch, so it compiles only while these three cases cover every
    // OCDFAPSIValue; a new subtype needs a branch here.
    return when (value) {
      is OCDFAAllocationValue -> {
        value.alloc.getText()
      }

      is OCDFALiteralValue -> {
        value.literal.getText()
      }

      is OCDFAStaticArrayValue -> {
        // The !! throws if the type yields no presentation name.
        value.type.getNameForPresentation(OCType.Presentation.BEST, OCResolveContext.forPsi(value.declarator), true, 0)!!
      }
    }
  }

  override fun makeOCDFABoolValueRepr(value: OCDFABoolValue): String = value.baseType.getValue(value.value, value.context)

  /**
   * The stored value is turned into a character code, so 65 shows as 'A'.
   */
  override fun makeOCDFACharValueRepr(value: OCDFACharValue): String = "'${value.value.toInt().toChar()}'"

  override fun makeOCDFAFiniteNumberValueRepr(value: OCDFAFiniteNumberValue): String {
    return when (value.type) {
      is OCIntType -> {
        // A double carried under an int type keeps its own text; other numbers are printed through
        // toLong.
        if (value.number is OCDFADouble) {
          value.number.toString()
        }
        else {
          value.number.toLong().toString()
        }
      }

      is OCRealType -> {
        // Real types always print in Double form, so 3 shows as "3.0".
        value.number.toDouble().toString()
      }

      else -> {
        value.number.toString()
      }
    }
  }

  /**
   * Infinite values print as the fixed markers MIN and MAX.
   */
  override fun makeOCDFANegativeInfValueRepr(value: OCDFANegativeInfValue): String = "MIN"

  override fun makeOCDFAPositiveInfValueRepr(value: OCDFAPositiveInfValue): String = "MAX"

  /**
   * Enums show their quoted name without the numeric value.
   */
  override fun makeOCDFAEnumValueRepr(value: OCDFAEnumValue): String = "'${value.name}'"

  override fun makeOCDFAEmptyStrValueRepr(): String = ""

  /**
   * Unknown values use the shared constant from DFAConstants, so the text stays the same across
   * DFA output.
   */
  override fun makeOCDFAUnknownValueRepr(): String = DFAConstants.unknownConst
}
