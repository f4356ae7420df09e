// Stand-in for the C++ front end's OCInclusionContext: the configuration a file is preprocessed in and the files already included.
package com.jetbrains.cidr.lang.preprocessor

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

class OCInclusionContext(val configuration: OCResolveConfiguration, private val included: MutableSet<VirtualFile> = HashSet()) {
  /** A context for a new inclusion chain that starts with what this one included. */
  fun derive(): OCInclusionContext = OCInclusionContext(configuration, HashSet(included))

  /** Records [file] as included; false if it was already and may be included [once] only. */
  fun reserveInclude(file: VirtualFile, once: Boolean): Boolean = included.add(file) || !once
}
