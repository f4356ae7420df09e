// Stand-in for the IDE platform's CompletionLocation: the completion a weigher works for.
package com.intellij.codeInsight.completion

class CompletionLocation(val completionParameters: CompletionParameters)
