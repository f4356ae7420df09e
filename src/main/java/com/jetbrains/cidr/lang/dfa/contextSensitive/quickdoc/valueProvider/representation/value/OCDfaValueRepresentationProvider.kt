/*
 * The contract for turning each kind of single DFA value into display text, with one method per
 * kind and each returning a String. The empty-string and unknown cases take no argument because
 * they carry no data. The basic class implements every method, and the quick-doc and inspections
 * formatters build on it.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.representation.value

import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFABoolValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFACharValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFAEnumValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFAFiniteNumberValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFANegativeInfValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFANullptrValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFAPSIValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFAPositiveInfValue

interface OCDfaValueRepresentationProvider {
  fun makeOCDFANullptrValueRepr(value: OCDFANullptrValue): String

  fun makeOCDFAPSIValueRepr(value: OCDFAPSIValue): String

  fun makeOCDFABoolValueRepr(value: OCDFABoolValue): String

  /**
   * The basic class prints the quoted character, while the quick-doc formatter prints the numeric
   * code with an optional hex suffix.
   */
  fun makeOCDFACharValueRepr(value: OCDFACharValue): String

  /**
   * The number's type decides the format: integer, real, or a plain string fallback.
   */
  fun makeOCDFAFiniteNumberValueRepr(value: OCDFAFiniteNumberValue): String

  fun makeOCDFANegativeInfValueRepr(value: OCDFANegativeInfValue): String

  fun makeOCDFAPositiveInfValueRepr(value: OCDFAPositiveInfValue): String

  fun makeOCDFAEnumValueRepr(value: OCDFAEnumValue): String

  fun makeOCDFAEmptyStrValueRepr(): String

  fun makeOCDFAUnknownValueRepr(): String
}
