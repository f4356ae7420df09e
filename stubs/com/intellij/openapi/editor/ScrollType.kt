// Stand-in for the IDE platform's ScrollType.
package com.intellij.openapi.editor

enum class ScrollType { MAKE_VISIBLE, CENTER }
