// Stand-in for the C++ front end's OCNameSuggestionContributor: its own completion of names for the declaration being typed (none here).
package com.jetbrains.cidr.lang.editor.completion

import com.intellij.codeInsight.completion.CompletionContributor

class OCNameSuggestionContributor : CompletionContributor()
