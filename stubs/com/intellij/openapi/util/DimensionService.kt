// Stand-in for the IDE platform's DimensionService: remembered window sizes by key (none are remembered by the host).
package com.intellij.openapi.util

import com.intellij.openapi.project.Project
import java.awt.Dimension
import java.util.concurrent.ConcurrentHashMap

class DimensionService private constructor() {
  private val sizes = ConcurrentHashMap<String, Dimension>()

  fun getSize(key: String, project: Project? = null): Dimension? = sizes[key]

  fun setSize(key: String, size: Dimension, project: Project? = null) {
    sizes[key] = size
  }

  companion object {
    private val instance = DimensionService()

    @JvmStatic
    fun getInstance(): DimensionService = instance
  }
}
