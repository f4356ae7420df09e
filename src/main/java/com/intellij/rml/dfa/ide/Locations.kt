package com.intellij.rml.dfa.ide

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.rml.dfa.atttributes.Location
import java.io.File

/** The source text at [location] (a path relative to the project's folder or absolute), null if the file or range is not there. */
fun getTextFromLocation(location: Location, project: Project): String? {
  // A relative path is resolved against the project's folder. Without one, it is left relative to
  // the process's working directory.
  val path = File(location.filePath).takeIf { it.isAbsolute || project.basePath == null } ?: File(project.basePath, location.filePath)
  val text = LocalFileSystem.getInstance().findFileByIoFile(path)?.contentsToByteArray()?.toString(Charsets.UTF_8) ?: return null
  // Offsets index characters of the decoded text, not bytes. Reversed or out-of-range offsets give
  // null instead of throwing.
  if (location.offset1 < 0 || location.offset1 > location.offset2 || location.offset2 > text.length) return null
  return text.substring(location.offset1, location.offset2)
}
