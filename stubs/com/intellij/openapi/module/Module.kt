// Stand-in for the IDE platform's Module: a named part of the project with a module type, carrying user data.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder

interface Module : UserDataHolder {
  val name: String
  val project: Project
  val moduleTypeName: String?
}
