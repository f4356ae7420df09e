package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

/**
 * Value means that we don't have any knowledge about value.
 */
object OCDFAAnythingValue : OCDFAAggregationValue()
