// Stand-in for the IDE platform's TestApplicationManager: the application tests run in (the host's own), made on first use.
package com.intellij.testFramework

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

class TestApplicationManager private constructor(val application: Application) {
  fun dispose() {}

  companion object {
    private val manager by lazy { TestApplicationManager(ApplicationManager.getApplication()) }

    @JvmStatic
    fun getInstance(): TestApplicationManager = manager
  }
}
