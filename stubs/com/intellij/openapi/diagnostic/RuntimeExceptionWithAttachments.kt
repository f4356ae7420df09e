// Stand-in for the IDE platform's RuntimeExceptionWithAttachments: an exception reported with files attached.
package com.intellij.openapi.diagnostic

open class RuntimeExceptionWithAttachments(message: String, vararg attachments: Attachment) : RuntimeException(message) {
  val attachments: List<Attachment> = attachments.toList()
}
