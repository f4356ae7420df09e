package com.intellij.rml.dfa.ui

import com.intellij.rml.dfa.Cancellation

/** A named piece of work that can be cancelled. */
abstract class Task(val name: String) {
  abstract fun run(cancellation: Cancellation)
}
