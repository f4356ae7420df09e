// Stand-in for the IDE platform's Disposer: disposing a parent disposes the children registered to it first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import java.util.WeakHashMap

object Disposer {
  private val children = WeakHashMap<Disposable, MutableList<Disposable>>()

  @JvmStatic
  fun register(parent: Disposable, child: Disposable) {
    synchronized(children) { children.getOrPut(parent) { mutableListOf() }.add(child) }
  }

  @JvmStatic
  fun dispose(disposable: Disposable) {
    val registered = synchronized(children) { children.remove(disposable).orEmpty() }
    registered.asReversed().forEach { dispose(it) }
    // Each task gets its own JVM shutdown hook here, so tasks run concurrently in no set order;
    // the platform runs them one by one.
    disposable.dispose()
  }

  /** Whether [disposable] is gone: a disposed project. */
  @JvmStatic
  fun isDisposed(disposable: Disposable): Boolean = (disposable as? Project)?.isDisposed == true
}
