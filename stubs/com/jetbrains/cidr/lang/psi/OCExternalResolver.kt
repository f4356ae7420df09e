// Stand-in for the C++ front end's OCExternalResolver: what an outside resolver (clangd) found: a name at a zero-based line and
// column of a file.
package com.jetbrains.cidr.lang.psi

import java.io.File

object OCExternalResolver {
  class Resolved(val file: File, val name: String, val line: Int, val column: Int)
}
