// Stand-in for the IDE platform's CompletionProcess: a running completion, invoked by hand or popped up while typing.
package com.intellij.codeInsight.completion

interface CompletionProcess {
  fun isAutopopupCompletion(): Boolean
}
