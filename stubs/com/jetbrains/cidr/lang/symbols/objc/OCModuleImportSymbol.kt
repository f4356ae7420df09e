// Stand-in for the C++ front end's OCModuleImportSymbol: an @import of a module by its name.
package com.jetbrains.cidr.lang.symbols.objc

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.symbols.OCSymbol

class OCModuleImportSymbol(name: String, override val containingFile: VirtualFile?) : OCSymbol(name)
