/*
 * Number value that carries an OCType and resolve context and is not comparable for ranges.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.types.OCType

class OCDFANullptrValue(val type: OCType, val context: OCResolveContext) : OCDFANumberValue
