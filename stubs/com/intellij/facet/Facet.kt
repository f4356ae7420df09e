// Stand-in for the IDE platform's Facet: a framework configuration attached to a module.
package com.intellij.facet

abstract class Facet {
  open fun initFacet() {}
}
