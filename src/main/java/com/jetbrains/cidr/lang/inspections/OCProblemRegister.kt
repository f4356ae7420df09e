/*
 * Routes C/C++ inspection problems to their sink. A ProblemConsumer wraps a file's ProblemsHolder,
 * a global run's ProblemDescriptionsProcessor, or both, and both registerProblem overloads build a
 * ProblemDescriptor and hand it to register. register drops the problem when the profile has that
 * inspection off. The profile comes from the global context when there is one, else from the
 * project's current profile; clearInspectionProfile must be called before registering for problems
 * to skip that check.
 */
package com.jetbrains.cidr.lang.inspections

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.GlobalInspectionContext
import com.intellij.codeInspection.ProblemDescriptionsProcessor
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.intellij.profile.codeInspection.InspectionProfileManager
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.util.OCElementsRange

/** Registers the problems of C/C++ inspections: under the inspection that reports them, if the profile has it on. */
object OCProblemRegister {
  /** Where problems go: a file's ProblemsHolder (on the fly) or a global run's processor. */
  class ProblemConsumer(private val holder: ProblemsHolder?,
                        private val processor: ProblemDescriptionsProcessor?,
                        private val context: GlobalInspectionContext?,
                        val isOnTheFly: Boolean) {
    /**
     * On the fly there is no processor or context, so the profile becomes the project's current
     * one, reached through the holder's file.
     */
    constructor(holder: ProblemsHolder) : this(holder, null, null, holder.isOnTheFly)

    /**
     * Read once at construction; with neither a context nor a holder, the !! throws.
     */
    val inspectionProfile: InspectionProfileImpl =
      context?.profile ?: InspectionProfileManager.getInstance(holder!!.file.getProject()).currentProfile

    private var checkProfile = true

    /** Problems are registered whatever the profile says. */
    fun clearInspectionProfile() {
      checkProfile = false
    }

    internal fun register(inspection: Class<out OCInspection>, problem: ProblemDescriptor) {
      // The profile key is the class's simple name, so OCInspections.NullDereference is looked up
      // as "NullDereference".
      if (checkProfile && !inspectionProfile.isToolEnabled(inspection.simpleName)) return
      // When both sinks are given, both get the problem; a null sink is skipped.
      holder?.registerProblem(problem)
      processor?.addProblemElement(null, problem)
    }
  }

  @JvmStatic
  fun registerProblem(consumer: ProblemConsumer, element: PsiElement, message: String, toolName: String,
                      highlightType: ProblemHighlightType, inspection: Class<out OCInspection>, vararg fixes: IntentionAction) {
    // The single element is both the start and the end of the problem.
    consumer.register(inspection, ProblemDescriptor(element, element, message, highlightType, fixes.toList()))
  }

  @JvmStatic
  fun registerProblem(consumer: ProblemConsumer, range: OCElementsRange, message: String, toolName: String,
                      highlightType: ProblemHighlightType, inspection: Class<out OCInspection>, vararg fixes: IntentionAction) {
    // The range's first and last elements bound the problem, so it can span more than one element.
    consumer.register(inspection, ProblemDescriptor(range.firstElement, range.lastElement, message, highlightType, fixes.toList()))
  }
}
