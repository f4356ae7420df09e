// Stand-in for the IDE platform's Activatable: told when a component is shown and hidden.
package com.intellij.util.ui.update

interface Activatable {
  fun showNotify() {}

  fun hideNotify() {}
}
