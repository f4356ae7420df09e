/*
 * Loop body for the incremental update: unites inputPT with the relation UniteInputPT builds.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder

internal object UpdateLoop : (StatementBlockBuilder) -> Unit {
  override fun invoke(loop: StatementBlockBuilder) {
    loop.unite(inputPT, UniteInputPT)
  }
}
