/*
 * Pairs an aggregated DFA value with the result kind it was collected under.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.service

import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFAAggregationValue

class OCDFAAnnotatedAggregationValue(
  val value: OCDFAAggregationValue,
  val kind: OCDfaResultKind
);
