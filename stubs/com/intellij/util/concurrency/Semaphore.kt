// Stand-in for the IDE platform's Semaphore: down() takes a permit, up() gives one back, waitFor waits until none is taken.
package com.intellij.util.concurrency

class Semaphore {
  private var taken = 0
  private val lock = Object()

  fun down() = synchronized(lock) { taken++ }

  fun up() = synchronized(lock) {
    taken--
    lock.notifyAll()
  }

  @Throws(InterruptedException::class)
  fun waitForUnsafe() = synchronized(lock) {
    while (taken > 0) lock.wait()
  }
}
