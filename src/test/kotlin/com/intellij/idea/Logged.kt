package com.intellij.idea

import java.util.concurrent.LinkedBlockingQueue
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** The messages this logger logs from now on (the caller keeps the logger, which the log manager holds weakly only). */
fun Logger.collectMessages(): LinkedBlockingQueue<String> {
  // A thread-safe queue, as handlers may publish from any thread; tests can poll it with a
  // timeout.
  val messages = LinkedBlockingQueue<String>()
  addHandler(object : Handler() {
    override fun publish(record: LogRecord) { messages.add(record.message) }
    override fun flush() {}
    override fun close() {}
  })
  return messages
}
