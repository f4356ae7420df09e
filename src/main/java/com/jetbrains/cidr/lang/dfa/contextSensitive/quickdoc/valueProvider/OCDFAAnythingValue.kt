/*
 * Singleton aggregation result used when aggregate() can state no single value, range or set.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

object OCDFAAnythingValue : OCDFAAggregationValue()
