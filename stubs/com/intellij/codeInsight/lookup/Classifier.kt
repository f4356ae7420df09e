// Stand-in for the IDE platform's Classifier: a step of a completion's ordering, before the next one.
package com.intellij.codeInsight.lookup

abstract class Classifier<T>(protected val next: Classifier<T>?, val presentableName: String)
