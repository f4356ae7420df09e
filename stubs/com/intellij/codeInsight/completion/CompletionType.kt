// Stand-in for the IDE platform's CompletionType: basic (names), smart (expected type) or class-name completion.
package com.intellij.codeInsight.completion

enum class CompletionType { BASIC, SMART, CLASS_NAME }
