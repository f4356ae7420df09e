// Stand-in for the IDE platform's PsiFile: a source file of the project as the front end sees it.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder

interface PsiFile : UserDataHolder {
  fun getProject(): Project

  fun getName(): String

  fun getText(): String
}
