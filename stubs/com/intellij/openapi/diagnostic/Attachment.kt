// Stand-in for the IDE platform's Attachment: a file (its name and bytes) attached to an exception report.
package com.intellij.openapi.diagnostic

class Attachment(val path: String, val bytes: ByteArray)
