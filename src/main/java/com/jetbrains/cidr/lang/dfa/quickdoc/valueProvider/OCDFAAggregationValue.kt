/*
 * Sealed root for summaries of a value's possible contents; getRepresentation matches the concrete
 * subclass to the provider method for it and runs that call inside a read action, returning the
 * provider's string.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

import com.intellij.openapi.application.ReadAction
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.representation.aggregation.OCDFAAggregationValueRepresentationProvider

sealed class OCDFAAggregationValue  {
    fun getRepresentation(provider: OCDFAAggregationValueRepresentationProvider): String {
        return ReadAction.compute<String, RuntimeException> {
            // The when is the lambda's result, so it must cover every sealed subclass, and a new
            // subclass fails to compile until a branch is added here.
            when (this) {
                OCDFAAnythingValue -> provider.makeOCDFAAnythingValueRepr()
                is OCDFARangeValue -> provider.makeOCDFARangeValueRepr(this)
                is OCDFASetOfValues -> provider.makeOCDFASetOfValuesRepr(this)
                is OCDFASingleValue -> provider.makeOCDFASingleValueRepr(this)
            }
        }
    }

}
