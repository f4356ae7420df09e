// Stand-in for the IDE platform's Computable: a computation yielding a value. (Java, as the platform's, so that a Kotlin lambda
// passed to Application.runReadAction picks the Runnable or the Computable form as it does in the IDE.)
package com.intellij.openapi.application;

@FunctionalInterface
public interface Computable<T> {
  T compute();
}
