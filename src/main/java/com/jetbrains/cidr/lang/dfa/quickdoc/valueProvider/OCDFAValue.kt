/*
 * Renders any value as text by passing its concrete kind to the matching provider method.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.representation.value.OCDfaValueRepresentationProvider

sealed interface OCDFAValue {
    fun getRepresentation(provider: OCDfaValueRepresentationProvider): String {
        // This is a when expression over sealed types, so it must cover every kind, and a new
        // subtype won't compile until a branch is added here.
        return when(this) {
            is OCDFANumberValue -> when(this) {
                is OCDFANegativeInfValue -> provider.makeOCDFANegativeInfValueRepr(this)
                is OCDFAPositiveInfValue -> provider.makeOCDFAPositiveInfValueRepr(this)
                is OCDFABoolValue -> provider.makeOCDFABoolValueRepr(this)
                is OCDFACharValue -> provider.makeOCDFACharValueRepr(this)
                is OCDFAFiniteNumberValue -> provider.makeOCDFAFiniteNumberValueRepr(this)
                is OCDFAEnumValue -> provider.makeOCDFAEnumValueRepr(this)
                is OCDFANullptrValue -> provider.makeOCDFANullptrValueRepr(this)
            }

           is OCDFAPSIValue -> provider.makeOCDFAPSIValueRepr(this)
               // Singleton objects are matched by equality, so their provider methods take no
               // argument.
               OCDFAEmptyStrValue -> provider.makeOCDFAEmptyStrValueRepr()
               OCDFAUnknownValue -> provider.makeOCDFAUnknownValueRepr()
        }
    }
}
