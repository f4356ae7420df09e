// Stand-in for the IDE platform's Logger: writes through java.util.logging under the category's name.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

/**
 * Levels map onto java.util.logging: debug to FINE, trace to FINER, info to INFO, warn to WARNING,
 * error to SEVERE.
 */
class Logger private constructor(private val logger: java.util.logging.Logger) {
  fun isDebugEnabled(): Boolean = logger.isLoggable(Level.FINE)

  fun debug(message: String) = logger.fine(message)

  val isTraceEnabled: Boolean get() = logger.isLoggable(Level.FINER)

  fun trace(message: String) = logger.finer(message)

  fun trace(t: Throwable) = logger.log(Level.FINER, t.message, t)

  fun info(message: String) = logger.info(message)

  fun info(message: String, t: Throwable?) = logger.log(Level.INFO, message, t)

  fun warn(message: String) = logger.warning(message)

  fun warn(t: Throwable) = logger.log(Level.WARNING, t.message, t)

  fun warn(message: String, t: Throwable?) = logger.log(Level.WARNING, message, t)

  fun error(message: String) = logger.severe(message)

  fun error(t: Throwable) = logger.log(Level.SEVERE, t.message, t)

  fun error(message: String, t: Throwable?) = logger.log(Level.SEVERE, message, t)

  fun assertTrue(value: Boolean, message: String): Boolean {
    if (!value) error("Assertion failed: $message")
    return value
  }

  fun assertTrue(value: Boolean): Boolean {
    if (!value) error("Assertion failed")
    return value
  }

  companion object {
    /** The host's loggers are java.util.logging ones whatever factory a test names. */
    @JvmStatic
    fun setFactory(factory: Class<*>) {}

    @JvmStatic
    fun getInstance(category: Class<*>): Logger = getInstance(category.name)

    @JvmStatic
    fun getInstance(category: String): Logger = Logger(java.util.logging.Logger.getLogger(category))
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
