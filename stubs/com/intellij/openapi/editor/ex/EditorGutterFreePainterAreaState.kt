// Stand-in for the IDE platform's EditorGutterFreePainterAreaState: whether the gutter keeps room for free painters.
package com.intellij.openapi.editor.ex

enum class EditorGutterFreePainterAreaState { SHOW, HIDE, ON_DEMAND }
