// Stand-in for the IDE platform's DocumentUtil: runs changes of a document in its bulk mode.
package com.intellij.util

import com.intellij.openapi.editor.Document

object DocumentUtil {
  @JvmStatic
  fun isValidLine(line: Int, document: Document): Boolean = line >= 0 && line < document.lineCount

  @JvmStatic
  fun executeInBulk(document: Document, task: Runnable) {
    document.isInBulkUpdate = true
    try {
      task.run()
    }
    finally {
      document.isInBulkUpdate = false
    }
  }
}
