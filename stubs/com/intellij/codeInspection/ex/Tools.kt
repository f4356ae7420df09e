// Stand-in for the IDE platform's Tools: the states of one inspection in a profile, here its tool.
package com.intellij.codeInspection.ex

fun interface Tools {
  fun getTool(): InspectionToolWrapper
}
