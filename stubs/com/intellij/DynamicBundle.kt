// Stand-in for the IDE platform's DynamicBundle: messages from a .properties bundle on the class path.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(private val bundleName: String) {
  /**
   * Always the root locale, whereas the platform follows the chosen language.
   */
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(bundleName, java.util.Locale.ROOT, javaClass.classLoader) }

  fun getMessage(key: String, vararg params: Any): String {
    val pattern = bundle.getString(key)
    return if (params.isEmpty()) pattern else MessageFormat.format(pattern, *params)
  }
}
