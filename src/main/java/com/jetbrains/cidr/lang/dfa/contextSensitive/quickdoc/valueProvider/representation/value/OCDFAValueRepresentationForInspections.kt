/*
 * Reuses the basic value formatting unchanged, as one shared instance.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.representation.value

object OCDFAValueRepresentationForInspections : OCDfaValueRepresentationBasic() {
}
