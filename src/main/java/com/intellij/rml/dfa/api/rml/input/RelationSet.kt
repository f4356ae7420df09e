package com.intellij.rml.dfa.api.rml.input

import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation

/** A set of input relations, declared as members of a subclass, together with those of its [parent] set. */
open class RelationSet(val parent: RelationSet? = null) {
  val relations: List<RmlRelation> by lazy {
    (parent?.relations ?: emptyList()) + javaClass.declaredFields.filter { RmlRelation::class.java.isAssignableFrom(it.type) }.map {
      // Kotlin backing fields are private, so they are opened before being read; parent relations
      // come first in the list.
      it.isAccessible = true
      it.get(this) as RmlRelation
    }
  }
}
