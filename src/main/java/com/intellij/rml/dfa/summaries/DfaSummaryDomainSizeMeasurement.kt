package com.intellij.rml.dfa.summaries

import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.api.rml.input.DomainTypes
import com.intellij.rml.dfa.atttributes.Attribute

/** The largest number of values of each domain type a function had (DOMAIN_<letter>_SIZE, by the DSL's letter). */
class DfaSummaryDomainSizeMeasurement : DfaSummaryMeasurement<DfaSingleMeasurementResult.Numeric>() {
  override fun functionEvaluated(function: Attribute, provider: RMLInstancesProvider, timeMs: Long) {
    // Locked as a whole, since reading the current maximum and replacing it is not atomic even on
    // a concurrent map.
    synchronized(metrics) {
      DomainTypes.entries.forEach { type ->
        val key = "DOMAIN_${type.domainClass.simpleName}_SIZE"
        val size = provider.symbolTable.size(type.name)
        // A type not yet recorded counts as -1, so a size of 0 is still written.
        if (size > (metrics[key]?.value?.toInt() ?: -1)) metrics[key] = DfaSingleMeasurementResult.Numeric(size)
      }
    }
  }
}
