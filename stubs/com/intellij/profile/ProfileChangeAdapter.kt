// Stand-in for the IDE platform's ProfileChangeAdapter: told when an inspection profile changes, on a project's message bus.
package com.intellij.profile

import com.intellij.codeInspection.InspectionProfile
import com.intellij.util.messages.Topic

interface ProfileChangeAdapter {
  fun profileChanged(profile: InspectionProfile?) {}

  companion object {
    @JvmField
    val TOPIC = Topic("Inspection profile changes", ProfileChangeAdapter::class.java)
  }
}
