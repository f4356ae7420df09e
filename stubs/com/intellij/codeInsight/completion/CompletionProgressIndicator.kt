// Stand-in for the IDE platform's CompletionProgressIndicator: the progress of a completion shown in a popup.
package com.intellij.codeInsight.completion

import com.intellij.openapi.progress.ProgressIndicator

abstract class CompletionProgressIndicator : ProgressIndicator, CompletionProcess
