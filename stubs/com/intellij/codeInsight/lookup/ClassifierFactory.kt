// Stand-in for the IDE platform's ClassifierFactory: makes a classifier, named by its id, in front of the next one.
package com.intellij.codeInsight.lookup

abstract class ClassifierFactory<T>(val id: String) {
  abstract fun createClassifier(next: Classifier<T>): Classifier<T>
}
