/*
 * Applies unary plus on the given DeclarationBuilder to nine relations in a fixed order:
 * substitutePlaceholders2 first, then the constant-parameter, constant-result, deleted-usage,
 * null-dereference, uninitialized-field and leak relations.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder

object ParametersSubstitutorAnalysisOutputClosure2: (DeclarationBuilder) -> Unit {
  override fun invoke(builder: DeclarationBuilder): Unit = with(builder) {
    +substitutePlaceholders2
    +constantParameter
    +constantFunctionResult
    +deletedPointerUsage
    +deletedFieldUsage
    +nullDereference
    +notInitializedFieldUsage
    +memoryLeak
    +leakedMemoryAllocation
  }

}
