// Stand-in for the IDE platform's Presentation: how an action shows (text, description, icon, enabled, visible, client properties).
package com.intellij.openapi.actionSystem

import java.util.function.Supplier
import javax.swing.Icon

class Presentation {
  var text: String? = null
  var description: String? = null
  var icon: Icon? = null
  var isEnabled: Boolean = true
  var isVisible: Boolean = true
  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) {
      isEnabled = value
      isVisible = value
    }

  private val clientProperties = java.util.concurrent.ConcurrentHashMap<String, Any>()

  fun getClientProperty(key: String): Any? = clientProperties[key]

  fun putClientProperty(key: String, value: Any?) {
    if (value == null) clientProperties.remove(key) else clientProperties[key] = value
  }

  /**
   * Reads the supplier at once, unlike the platform, which reads it lazily.
   */
  fun setText(text: Supplier<String>) {
    this.text = text.get()
  }
}
