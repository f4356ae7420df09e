// Stand-in for the C++ front end's QualifiedSelectorCompletionContributor: its own completion of qualified names and selectors (none here).
package com.jetbrains.cidr.lang.editor.completion

import com.intellij.codeInsight.completion.CompletionContributor

class QualifiedSelectorCompletionContributor : CompletionContributor()
