/*
 * Tags a value by its source relation: variable read, call return, or function return.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.service

enum class OCDfaResultKind {
  VARIABLE,
  CALL,
  FUNCTION_DECL,
}
