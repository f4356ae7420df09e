package com.jetbrains.cidr.lang.inspections

import com.intellij.openapi.util.Key

/** Project switches of the data-flow checks, kept in the project's user data (unset: on). */
object OCChecksSettings {
  @JvmField
  val DFA_UNREACHABLE_CODE: Key<Boolean> = Key.create("DFA_UNREACHABLE_CODE")

  @JvmField
  val DFA_UNUSED_CHECKS: Key<UnusedChecksMode> = Key.create("DFA_UNUSED_CHECKS")

  /**
   * Two states; an unset key is a third, which counts as enabled.
   */
  enum class UnusedChecksMode { ENABLED, DISABLED }
}
