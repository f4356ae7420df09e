// Stand-in for the IDE platform's Function: maps a value.
package com.intellij.util

fun interface Function<Param, Result> {
  fun `fun`(param: Param): Result
}
