// Stand-in for the IDE platform's PsiModificationTrackerImpl: the PSI modification count, increased by hand (incCounter).
package com.intellij.psi.impl

import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.psi.util.PsiModificationTracker

class PsiModificationTrackerImpl : SimpleModificationTracker(), PsiModificationTracker {
  fun incCounter() = incModificationCount()
}
