// Stand-in for the IDE platform's RunInspectionIntention: makes the profile running one inspection.
package com.intellij.codeInspection.actions

import com.intellij.codeInspection.ex.InspectionManagerEx
import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.intellij.codeInspection.ex.InspectionToolWrapper
import com.intellij.psi.PsiElement

object RunInspectionIntention {
  @JvmStatic
  fun createProfile(toolWrapper: InspectionToolWrapper, managerEx: InspectionManagerEx, psiElement: PsiElement?): InspectionProfileImpl =
    InspectionProfileImpl(listOf(toolWrapper), toolWrapper.shortName)
}
