// Stand-in for the IDE platform's Logger: writes through java.util.logging under the category's name.
package com.intellij.openapi.diagnostic

class Logger private constructor(private val delegate: java.util.logging.Logger) {
  fun debug(message: String) = delegate.fine(message)
  fun info(message: String) = delegate.info(message)
  fun warn(message: String) = delegate.warning(message)
  fun warn(message: String, t: Throwable) = delegate.log(java.util.logging.Level.WARNING, message, t)
  fun error(message: String) = delegate.severe(message)
  fun error(t: Throwable) = delegate.log(java.util.logging.Level.SEVERE, t.message, t)

  companion object {
    @JvmStatic
    fun getInstance(category: Class<*>): Logger = getInstance(category.name)

    @JvmStatic
    fun getInstance(category: String): Logger = Logger(java.util.logging.Logger.getLogger(category))
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
