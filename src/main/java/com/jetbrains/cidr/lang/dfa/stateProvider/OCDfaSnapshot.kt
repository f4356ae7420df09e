package com.jetbrains.cidr.lang.dfa.stateProvider

import com.intellij.rml.dfa.RMLInstancesProvider

sealed class OCDfaSnapshot{
  // the providers of the functions evaluated (the engine evaluates a file function by function)
  class Success(
    val providers: List<RMLInstancesProvider>, val contextSensitivity : Boolean, val options : Map<*, *>
  ) : OCDfaSnapshot()
  /**
   * Failures are stored and delivered like any snapshot, so loaders waiting for this stamp still
   * get an answer.
   */
  class Fail(val msg : String) : OCDfaSnapshot()
}
