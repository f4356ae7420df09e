/*
 * Kinds of quick-doc entries, one per relation read into the builder.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.service

enum class OCDfaResultKind {
  VARIABLE, CALL, FUNCTION_DECL
}
