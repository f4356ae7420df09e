// Stand-in for the C++ front end's language of C, C++ and Objective-C files.
package com.jetbrains.cidr.lang

import com.intellij.lang.Language

class OCLanguage private constructor() : Language("ObjectiveC") {
  companion object {
    private val instance = OCLanguage()

    @JvmStatic
    fun getInstance(): OCLanguage = instance
  }
}
