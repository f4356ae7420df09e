package com.intellij.idea

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/**
 * Runs the host example as its command line does (`Main <folder> <arguments>...`) and gives the lines it printed. The host works
 * as the IDE, not in unit-test mode: a test class running it leaves that mode before the application starts, in its companion's
 * init (`System.setProperty("idea.is.unit.test", "false")`; each test class runs in its own JVM).
 */
fun runHost(folder: File, vararg arguments: String): List<String> {
  val printed = ByteArrayOutputStream()
  val out = System.out
  // Autoflush, so all output is in the buffer by the time System.out is restored.
  System.setOut(PrintStream(printed, true))
  try {
    Main.run(arrayOf(folder.path, *arguments))
  }
  finally {
    // Restored even when the host throws, so later output is not captured.
    System.setOut(out)
  }
  return printed.toString().lines()
}
