package com.intellij.rml.dfa.api.rml.input

import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlDomainType
import kotlin.reflect.KClass

/** The domain types of the analyses' relations, in the order their bits are laid out; [domainClass] is the DSL's letter for it. */
enum class DomainTypes(val domainClass: KClass<out RmlDomainType>) {
  /**
   * The entry order is the bit layout order of the relations, so reordering entries changes how
   * every relation is laid out.
   */
  Statement(S::class),
  Node(I::class),
  Context(K::class),
  Method(M::class),
  Variable(V::class),
  Field(F::class),
  Object(O::class),
  Constant(C::class),
  Integer(N::class),
  BigInteger(L::class),
  Boolean(B::class),
  Property(P::class),
  Record(R::class),
  Type(T::class),
  String(STR::class);

  companion object {
    val domainTypeNames: List<kotlin.String> = entries.map { it.name }
  }
}
