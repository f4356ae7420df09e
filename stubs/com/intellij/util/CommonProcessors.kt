// Stand-in for the IDE platform's CommonProcessors: the processor collecting the items it accepts.
package com.intellij.util

object CommonProcessors {
  open class CollectProcessor<T> : Processor<T> {
    val results: MutableList<T> = ArrayList()

    override fun process(t: T): Boolean {
      if (accept(t)) results.add(t)
      return true
    }

    protected open fun accept(t: T): Boolean = true
  }
}
