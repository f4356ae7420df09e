/*
 * Turns a relation into rows of strings for printing. Attributes are fetched with the provider's
 * symbol table, and each null attribute becomes "*".
 */
package com.jetbrains.cidr.lang.dfa.devtools

import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.relations.IRelation

internal class CppSummaryPrinterGetAttributesAttrFunClosure(private val provider: RMLInstancesProvider) : (IRelation) -> List<List<String>> {
  override fun invoke(it: IRelation): List<List<String>> {
    val attrs: Array<Array<Attribute?>> = it.getAttributes(1000, provider.symbolTable)
    return attrs.map { a: Array<Attribute?> -> a.map { b: Attribute? -> b?.toString() ?: "*" } }
  }
}
