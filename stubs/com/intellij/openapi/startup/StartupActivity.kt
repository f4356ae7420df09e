// Stand-in for the IDE platform's StartupActivity: run once a project is opened.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface StartupActivity {
  fun runActivity(project: Project)

  interface DumbAware : StartupActivity
}
