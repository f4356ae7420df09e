// Stand-in for the IDE platform's Project: a folder opened as the project.
package com.intellij.openapi.project

open class Project(val basePath: String?) {
  val name: String get() = basePath?.let { java.io.File(it).name } ?: "default"
}
