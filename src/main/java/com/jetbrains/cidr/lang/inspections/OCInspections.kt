/*
 * Holds, as nested classes, the inspections under which the data-flow analysis registers problems
 * by class through OCProblemRegister. Each one keeps OCInspection's empty visitor, so a class
 * serves only as the name that the profile turns on or off.
 */
package com.jetbrains.cidr.lang.inspections

/** The inspections whose problems the data-flow analysis finds. */
class OCInspections {
  class ConstantConditionsOC : OCInspection()
  class NullDereference : OCInspection()
  class NotInitializedField : OCInspection()
  class LoopDoesntUseConditionVariableInspection : OCInspection()
  class DanglingPointer : OCInspection()
  class MemoryLeak : OCInspection()
  class LocalValueEscapesScope : OCInspection()
  class ConstantParameter : OCInspection()
  class ConstantFunctionResult : OCInspection()
  class ArrayIndexOutOfBounds : OCInspection()
  class UnreachableCode : OCInspection()
  class UnreachableCallsOfFunction : OCInspection()
  class EndlessLoop : OCInspection()
  class InfiniteRecursion : OCInspection()
  class UnusedLocalVariable : OCInspection()
  class UnusedParameter : OCInspection()

  /**
   * The only inspection here with settings: a per-instance flag and a companion flag, both
   * starting true.
   */
  class UnusedValue : OCInspection() {
    /** Whether an initializer whose value is never used is reported. */
    @JvmField
    var showUnusedInitializers: Boolean = true

    /**
     * This is a single static value shared by every instance, separate from each instance's
     * showUnusedInitializers.
     */
    companion object {
      @JvmField
      var sharedShowUnusedInitializers: Boolean = true
    }
  }
}
