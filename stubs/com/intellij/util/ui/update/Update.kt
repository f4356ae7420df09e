// Stand-in for the IDE platform's Update: a unit of queued work, known by its identity; a later one may eat an earlier one.
package com.intellij.util.ui.update

abstract class Update(val identity: Any) : Runnable {
  open fun canEat(update: Update): Boolean = false
}
