// Stand-in for the IDE platform's FacetManager: the facets of a module (kept in its user data).
package com.intellij.facet

import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key

class FacetManager private constructor(private val module: Module) {
  val allFacets: Array<Facet> get() = module.getUserData(FACETS)?.toTypedArray() ?: emptyArray()

  companion object {
    private val FACETS: Key<List<Facet>> = Key.create("facets")

    @JvmStatic
    fun getInstance(module: Module): FacetManager = FacetManager(module)
  }
}
