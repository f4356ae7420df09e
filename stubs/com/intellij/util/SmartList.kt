// Stand-in for the IDE platform's SmartList: a list (the platform's is sized for few elements).
package com.intellij.util

class SmartList<E>() : ArrayList<E>() {
  constructor(vararg elements: E) : this() {
    addAll(elements)
  }
}
