/*
 * Outcomes of a DFA run: success, one of three limits reached, or failure.
 */
package com.jetbrains.cidr.lang.dfa

enum class DfaStatus {
  SUCCESS,
  TIME_LIMIT,
  MEMORY_OVERFLOW,
  CONTEXT_OVERFLOW,
  FAILED
}
