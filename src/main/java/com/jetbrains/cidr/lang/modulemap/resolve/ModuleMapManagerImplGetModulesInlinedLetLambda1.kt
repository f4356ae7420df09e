/*
 * A java.util.Function from a header search root to the modules it declares. It reads the root's
 * module map, compacts it, and flattens each module together with all its submodules into one
 * ModuleMapModules.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

import com.jetbrains.cidr.lang.modulemap.ModuleMapModules
import com.jetbrains.cidr.lang.modulemap.ModuleMapUtil
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapModuleSymbol
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializationSession
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot
import java.util.function.Function

internal class ModuleMapManagerImplGetModulesInlinedLetLambda1(private val root: HeadersSearchRoot,
                                                               private val configuration: OCResolveConfiguration?,
                                                               private val serializationSession: SerializationSession?)
  : Function<HeadersSearchRoot, ModuleMapModules> {
  override fun apply(key: HeadersSearchRoot): ModuleMapModules {
    // A root without a module map yields the shared EMPTY instance.
    val moduleMap = ModuleMapUtil.getDeclaredModules(root, configuration) ?: return ModuleMapModules.EMPTY
    moduleMap.compact()
    // Only module symbols are kept. A module A with a submodule B gives A and then A.B, so
    // findModule on the result finds submodules by qualified name too.
    return ModuleMapModules(moduleMap.modules.filterIsInstance<ModuleMapModuleSymbol>().flatMap { it.withSubModules() })
  }
}
