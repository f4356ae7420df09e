package com.jetbrains.cidr.lang.inspections

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.OCInspectionsBundle
import com.jetbrains.cidr.lang.psi.OCElement
import com.jetbrains.cidr.lang.psi.OCIfStatement
import com.jetbrains.cidr.lang.psi.OCStatement
import com.jetbrains.cidr.lang.quickfixes.OCChangeElementIntentionAction

/** The branch an if statement comes to when its condition is [constantCondition]; null if that is none or it is no if statement. */
fun simplifyStatementWithConstCondition(constantCondition: Boolean, statement: OCStatement): PsiElement? =
  (statement as? OCIfStatement)?.let { if (constantCondition) it.getThenBranch() else it.getElseBranch() }

/** Replacing [parent] by [simplified] keeps the code: [simplified] is a part of it. */
fun isSafeToSimplify(parent: OCElement?, simplified: PsiElement): Boolean = parent != null && PsiTreeUtil.isAncestor(parent, simplified, true)

/**
 * Precondition: isSafeToSimplify(parent, simplified) holds; a null parent throws at parent!!, and
 * simplified must lie strictly inside parent.
 */
fun getSimplifyFix(parent: OCElement?, simplified: PsiElement): IntentionAction =
  OCChangeElementIntentionAction(parent!!, simplified, OCInspectionsBundle.message("intention.name.simplify.statement"))
