// Stand-in for the C++ front end's FileSymbolTable: here only a file's imports, read from its #include/#import and @import lines;
// an include is looked up beside the file (quoted) and in the header search paths of the context's configuration.
package com.jetbrains.cidr.lang.symbols.symtable

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.psi.OCFile
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCIncludeSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCModuleImportSymbol
import java.io.File
import kotlin.streams.toList

class FileSymbolTable internal constructor(private val file: VirtualFile) {
  /** Gives [processor] each import of this file and, once each, of the files it includes; stops when it answers false. */
  fun processImportsRecursively(context: OCInclusionContext, processor: (OCSymbol) -> Boolean): Boolean {
    // Raw lines are matched, so an #include in a comment or an inactive #if branch counts, unlike
    // the front end, which preprocesses.
    for (line in String(file.contentsToByteArray()).lines()) {
      val module = MODULE_IMPORT.matchEntire(line)
      val include = INCLUDE.matchEntire(line)
      val symbol = when {
        module != null -> OCModuleImportSymbol(module.groupValues[1], file)
        include != null -> OCIncludeSymbol(include.groupValues[2], resolve(include.groupValues[2], include.groupValues[1] == "\"", context), file)
        else -> continue
      }
      if (!processor(symbol)) return false
      val target = (symbol as? OCIncludeSymbol)?.targetFile ?: continue
      if (context.reserveInclude(target, true) && !FileSymbolTable(target).processImportsRecursively(context, processor)) return false
    }
    return true
  }

  private fun resolve(name: String, quoted: Boolean, context: OCInclusionContext): VirtualFile? {
    val beside = if (quoted) listOfNotNull(file.parent?.path) else emptyList()
    val searchPaths = context.configuration.allCompilerSettings.toList().flatMap { settings -> settings.headersSearchPaths.map { it.path } }
    return (beside + searchPaths).asSequence().mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(File(it, name)) }.firstOrNull { !it.isDirectory }
  }

  companion object {
    private val INCLUDE = Regex("\\s*#\\s*(?:include|import)\\s*([<\"])([^>\"]+)[>\"].*")
    private val MODULE_IMPORT = Regex("\\s*@import\\s+([\\w.]+)\\s*;.*")

    @JvmStatic
    fun forFile(file: OCFile, context: OCInclusionContext): FileSymbolTable? = FileSymbolTable(file.getVirtualFile())
  }
}
