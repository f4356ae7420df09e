// Stand-in for the IDE platform's FileType: the kind of a file, by name.
package com.intellij.openapi.fileTypes

interface FileType {
  val name: String
}
