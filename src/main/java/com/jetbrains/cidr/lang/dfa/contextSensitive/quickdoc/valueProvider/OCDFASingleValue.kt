package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

class OCDFASingleValue(val value: OCDFAValue) : OCDFAAggregationValue()
