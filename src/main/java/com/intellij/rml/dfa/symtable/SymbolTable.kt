package com.intellij.rml.dfa.symtable

import com.intellij.rml.dfa.api.rml.input.DomainInfo
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.domains.DomainType

/**
 * The values of each domain type and their numbers. A value of an integer domain type (DomainInfo.integerDomainTypeNames)
 * is numbered by itself, so numbers compare as the values do; other values are numbered 0, 1, ... as they come.
 */
class SymbolTable {
  /**
   * Non-integer types only, value to number; values below is the reverse, and numbers holds the
   * integer types' values.
   */
  private val codes = HashMap<String, HashMap<String, Int>>()
  private val values = HashMap<String, MutableList<String>>()
  private val numbers = HashMap<String, java.util.TreeSet<Int>>()

  /** Grows whenever a value is added. */
  var version: Int = 0
    private set

  fun isIntegerDomain(domainTypeName: String): Boolean = domainTypeName in DomainInfo.integerDomainTypeNames

  /** Adds [value] to the domain type [domainTypeName] and gives its number. */
  fun add(domainTypeName: String, value: String): Int {
    if (isIntegerDomain(domainTypeName)) {
      val number = parseNumber(domainTypeName, value)
      // version grows only for a new number; adding a value again changes nothing.
      if (numbers.getOrPut(domainTypeName) { java.util.TreeSet() }.add(number)) version++
      return number
    }
    val domainCodes = codes.getOrPut(domainTypeName) { HashMap() }
    // A new value gets the next index: the first of a type 0, the next 1.
    return domainCodes.getOrPut(value) {
      val domainValues = values.getOrPut(domainTypeName) { ArrayList() }
      domainValues.add(value)
      version++
      domainValues.size - 1
    }
  }

  /** The number of [key] in [domainType], or -1 if it is not a value of it. */
  fun getAttributeInt(domainType: DomainType, key: String): Int = getAttributeInt(domainType.name, key)

  /**
   * An integer type needs no lookup: any key that parses gives its number, added or not; "-1"
   * gives -1 like a missing value.
   */
  fun getAttributeInt(domainTypeName: String, key: String): Int =
    if (isIntegerDomain(domainTypeName)) key.trim().toIntOrNull() ?: -1 else codes[domainTypeName]?.get(key) ?: -1

  fun getAttribute(domainType: DomainType, number: Int): Attribute = Attribute(getValue(domainType.name, number))

  fun getValue(domainTypeName: String, number: Int): String =
    if (isIntegerDomain(domainTypeName)) number.toString() else values[domainTypeName]!![number]

  /** The numbers of all values of [domainTypeName]. */
  fun getNumbers(domainTypeName: String): Collection<Int> =
    if (isIntegerDomain(domainTypeName)) numbers[domainTypeName] ?: emptySet()
    else (0 until (values[domainTypeName]?.size ?: 0)).toList()

  /**
   * Example: adding 7, 7 and -3 to an integer type gives size 2.
   */
  fun size(domainTypeName: String): Int = getNumbers(domainTypeName).size

  private fun parseNumber(domainTypeName: String, value: String): Int =
    value.trim().toIntOrNull() ?: throw IllegalArgumentException("Value '$value' of $domainTypeName is not a 32-bit integer")
}
