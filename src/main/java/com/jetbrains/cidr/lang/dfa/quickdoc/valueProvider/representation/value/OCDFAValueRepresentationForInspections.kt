/*
 * Exposes the basic value formatting unchanged, as one shared instance for inspections.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.representation.value

object OCDFAValueRepresentationForInspections : OCDfaValueRepresentationBasic()
