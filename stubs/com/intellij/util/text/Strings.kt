// Stand-in for the IDE platform's String.nullize: null for an empty string.
package com.intellij.util.text

fun String?.nullize(): String? = if (isNullOrEmpty()) null else this
