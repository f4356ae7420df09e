// Stand-in for the C++ front end's OCNonImportedReferenceCompletionContributor: its own completion of names from files not included yet (none here).
package com.jetbrains.cidr.lang.editor.completion

import com.intellij.codeInsight.completion.CompletionContributor

class OCNonImportedReferenceCompletionContributor : CompletionContributor()
