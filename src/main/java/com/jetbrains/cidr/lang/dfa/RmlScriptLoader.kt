/*
 * Declares how the analysis scripts are obtained for a given provider.
 */
package com.jetbrains.cidr.lang.dfa

import com.jetbrains.sourceglider.ManagerInstancesProvider
import com.jetbrains.sourceglider.scripts.Script

interface RmlScriptLoader {
  fun loadScripts(provider: ManagerInstancesProvider): List<Script>
}
