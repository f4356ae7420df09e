// Stand-in for the IDE platform's TrustedProjects: a project is trusted unless the system property idea.trust.projects is false
// (the host opens the folder it is given on purpose).
package com.intellij.ide.trustedProjects

import com.intellij.openapi.project.Project

object TrustedProjects {
  @JvmStatic
  fun isProjectTrusted(project: Project): Boolean = System.getProperty("idea.trust.projects") != "false"
}
