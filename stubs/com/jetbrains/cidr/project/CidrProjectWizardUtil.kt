// Stand-in for the IDE's new-project wizard: marks a project while the wizard generates its files.
package com.jetbrains.cidr.project

import com.intellij.openapi.util.Key

object CidrProjectWizardUtil {
  @JvmField
  val NEW_PROJECT_GENERATION_IN_PROGRESS: Key<Boolean> = Key.create("NEW_PROJECT_GENERATION_IN_PROGRESS")
}
