package com.intellij.rml.dfa.domains

import com.intellij.rml.dfa.symtable.SymbolTable

/** A domain type of the relations of a program, its values kept in [symbolTable]. Types are equal when named alike. */
class DomainType(val name: String, val symbolTable: SymbolTable) {
  val isInteger: Boolean get() = symbolTable.isIntegerDomain(name)

  /**
   * Equality and hash use only the name, so types with one name count as the same even when their
   * symbol tables differ.
   */
  override fun equals(other: Any?): Boolean = other is DomainType && other.name == name

  override fun hashCode(): Int = name.hashCode()

  override fun toString(): String = name

  companion object {
    @JvmStatic
    fun createGenericDomainType(name: String, symbolTable: SymbolTable): DomainType = DomainType(name, symbolTable)
  }
}
