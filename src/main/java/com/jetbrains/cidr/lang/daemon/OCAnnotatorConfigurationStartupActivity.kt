/*
 * At project startup, subscribes to inspection profile changes for as long as the message bus
 * lives. After each change, it submits a later transaction that increments the PSI modification
 * counter inside a write action. Raising that counter makes anything cached against the tracker
 * count as out of date, so results computed under the old profile are not reused.
 */
package com.jetbrains.cidr.lang.daemon

import com.intellij.codeInspection.InspectionProfile
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.TransactionGuard
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.util.Computable
import com.intellij.profile.ProfileChangeAdapter
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiModificationTrackerImpl

private class OCAnnotatorConfigurationStartupActivity : StartupActivity {
  override fun runActivity(project: Project) {
    project.messageBus.connect().subscribe(ProfileChangeAdapter.TOPIC, object : ProfileChangeAdapter {
      override fun profileChanged(profile: InspectionProfile?) {
        TransactionGuard.getInstance().submitTransactionLater(project) {
          val psiManager = PsiManager.getInstance(project)
          // The cast requires the tracker to be this implementation class, because that class is
          // the one exposing incCounter.
          val tracker = psiManager.modificationTracker as PsiModificationTrackerImpl
          ApplicationManager.getApplication().runWriteAction(Computable(tracker::incCounter))
        }
      }
    })
  }
}
