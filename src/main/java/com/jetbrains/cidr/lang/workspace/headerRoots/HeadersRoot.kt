package com.jetbrains.cidr.lang.workspace.headerRoots

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapPathResolver
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMap
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbolBuilder
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import java.io.File

/** A header root of the project that may carry a module map. */
abstract class HeadersRoot(val project: Project?) : HeadersSearchRoot() {
  /** The module map file of this root, if it has one. */
  protected abstract fun findModuleMapFile(): File?

  protected abstract fun createModuleMapPathResolver(): ModuleMapPathResolver

  /** The modules this root's module map declares; null if it has no module map. */
  fun getModuleMap(configuration: OCResolveConfiguration?): ModuleMap? {
    // A missing module map file, or one that is a folder, gives null.
    val file = findModuleMapFile()?.takeIf { it.isFile } ?: return null
    // The file is read and parsed again on every call.
    return ModuleMapSymbolBuilder.build(file.readText(), createModuleMapPathResolver(), file.path)
  }
}
