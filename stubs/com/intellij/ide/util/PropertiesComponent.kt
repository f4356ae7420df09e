// Stand-in for the IDE platform's PropertiesComponent: named values kept for a project while the host runs.
package com.intellij.ide.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyKey
import java.util.concurrent.ConcurrentHashMap

class PropertiesComponent private constructor() {
  private val values = ConcurrentHashMap<String, String>()

  fun getBoolean(name: String): Boolean = values[name].toBoolean()

  fun setValue(name: String, value: Boolean) {
    values[name] = value.toString()
  }

  companion object {
    private val KEY = NotNullLazyKey.createLazyKey<PropertiesComponent, Project>("PropertiesComponent") { PropertiesComponent() }

    @JvmStatic
    fun getInstance(project: Project): PropertiesComponent = KEY.getValue(project)
  }
}
