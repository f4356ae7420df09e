// Stand-in for the IDE platform's DataContext: data of the place an action is invoked from, by data id.
package com.intellij.openapi.actionSystem

fun interface DataContext {
  fun getData(dataId: String): Any?

  companion object {
    @JvmField
    val EMPTY_CONTEXT = DataContext { null }
  }
}
