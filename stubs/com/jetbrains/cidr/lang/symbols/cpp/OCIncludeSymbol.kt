// Stand-in for the C++ front end's OCIncludeSymbol: an #include or #import directive and the file it includes.
package com.jetbrains.cidr.lang.symbols.cpp

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.symbols.OCSymbol

class OCIncludeSymbol(name: String, val targetFile: VirtualFile?, override val containingFile: VirtualFile?) : OCSymbol(name)
