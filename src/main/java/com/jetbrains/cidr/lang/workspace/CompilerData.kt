/*
 * A compiler's kind, executable and working folder, compared by value.
 */
package com.jetbrains.cidr.lang.workspace

import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import java.io.File

data class CompilerData(val kind: OCCompilerKind, val executable: File, val workingDir: File)
