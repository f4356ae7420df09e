/*
 * Kinds of symbols, each also named for messages: FUNCTION_DECLARATION reads "function
 * declaration".
 */
package com.jetbrains.cidr.lang.symbols

enum class OCSymbolKind {
  NAMESPACE_ALIAS,
  NAMESPACE,
  MACRO,
  STRUCT,
  ENUM,
  UNION,
  TYPEDEF,
  USING_SYMBOL_ALIAS,
  FUNCTION_DECLARATION,
  FUNCTION_PREDECLARATION,
  GLOBAL_VARIABLE,
  GLOBAL_VARIABLE_PREDECLARATION,
  STRUCT_FIELD,
  ENUM_CONST,
  PARAMETER,
  LOCAL_VARIABLE,
  BLOCK,
  LAMBDA;

  /** How messages name the kind: "local variable". */
  val nameLowercase: String get() = name.lowercase().replace('_', ' ')

  /**
   * The same with its first letter raised: "Function declaration".
   */
  val nameUppercase: String get() = nameLowercase.replaceFirstChar { it.uppercase() }
}
