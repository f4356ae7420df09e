// Stand-in for the IDE platform's PathManager: the IDE's home folder, system property idea.home.path, else the working folder.
package com.intellij.openapi.application

object PathManager {
  @JvmStatic
  fun getHomePath(): String = System.getProperty("idea.home.path") ?: System.getProperty("user.dir")
}
