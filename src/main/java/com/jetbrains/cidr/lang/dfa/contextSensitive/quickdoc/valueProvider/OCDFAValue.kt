/*
 * Defines the closed set of values that quick documentation shows, and turns each one into text
 * through a representation provider.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.representation.value.OCDfaValueRepresentationProvider

/*
 * Abstraction for constants and relocatable values
 */
internal sealed interface OCDFAValue {
  /**
   * Each subtype is routed to its own provider method. Because the interface is sealed, the when
   * needs no else branch, and adding a subtype without a branch here stops compilation.
   */
  fun getRepresentation(provider: OCDfaValueRepresentationProvider): String {
    return when (this) {
      is OCDFANullptrValue -> provider.makeOCDFANullptrValueRepr(this)
      is OCDFAPSIValue -> provider.makeOCDFAPSIValueRepr(this)
      is OCDFABoolValue -> provider.makeOCDFABoolValueRepr(this)
      is OCDFACharValue -> provider.makeOCDFACharValueRepr(this)
      is OCDFAFiniteNumberValue -> provider.makeOCDFAFiniteNumberValueRepr(this)
      is OCDFANegativeInfValue -> provider.makeOCDFANegativeInfValueRepr(this)
      is OCDFAPositiveInfValue -> provider.makeOCDFAPositiveInfValueRepr(this)
      is OCDFAEnumValue -> provider.makeOCDFAEnumValueRepr(this)
      // These two are singleton objects, so they are matched by equality and their provider
      // methods take no argument.
      OCDFAEmptyStrValue -> provider.makeOCDFAEmptyStrValueRepr()
      OCDFAUnknownValue -> provider.makeOCDFAUnknownValueRepr()
    }
  }
}
