package com.jetbrains.cidr.lang.dfa.stateProvider

import com.intellij.rml.dfa.RMLInstancesProvider

sealed class OCDfaSnapshot{
  class Success(
    val provider: RMLInstancesProvider, val contextSensitivity : Boolean, val options : Map<*, *>
  ) : OCDfaSnapshot()
  class Fail(val msg : String) : OCDfaSnapshot()
}
