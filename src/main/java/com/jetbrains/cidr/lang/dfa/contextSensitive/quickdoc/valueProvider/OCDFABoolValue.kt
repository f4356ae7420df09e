/*
 * Boolean number value that carries its integer base type and resolve context.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.types.OCIntType

class OCDFABoolValue(val value: Boolean, val baseType: OCIntType, val context: OCResolveContext) : OCDFANumberValue
