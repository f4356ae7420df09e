/*
 * Relation handles for the DSL. RmlRelation1 to RmlRelation6 carry their attributes' domain types
 * as type parameters. Each reified invoke lets a relation be written as RmlRelation2<A, B>("name")
 * and passes the classes to the secondary constructor. That constructor maps each class through
 * domainTypeNameOf to a domain type name, which the base class keeps in order in domains.
 */
package com.intellij.rml.dfa.scripts.rml.dsl.lang

import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationDeclaration
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance

/** A relation of an RML program: its [name] and the names of its [domains]' types. */
abstract class RmlRelation(val name: String, val domains: List<String>) {
  /**
   * Built anew on every access; RmlRelationDeclaration is a data class, so equal name and domains
   * compare equal, and DeclarationBuilder's set keeps one copy.
   */
  val declaration: RmlRelationDeclaration get() = RmlRelationDeclaration(name, domains)

  /**
   * For example, a relation r over A and B prints as "r(A, B)".
   */
  override fun toString(): String = "$name(${domains.joinToString()})"
}

/**
 * PublishedApi because the public inline invoke functions call it. createInstance needs a
 * constructor whose parameters are all optional and throws otherwise.
 */
@PublishedApi
internal fun domainTypeNameOf(type: KClass<out RmlDomainType>): String = type.createInstance().domainTypeName

class RmlRelation1<T1 : RmlDomainType>(name: String, domains: List<String>) : RmlRelation(name, domains) {
  constructor(name: String, t1: KClass<T1>) : this(name, listOf(domainTypeNameOf(t1)))

  companion object {
    // The reified T1 lets the class be passed at runtime without writing it twice.
    inline operator fun <reified T1 : RmlDomainType> invoke(name: String): RmlRelation1<T1> = RmlRelation1(name, T1::class)
  }
}

class RmlRelation2<T1 : RmlDomainType, T2 : RmlDomainType>(name: String, domains: List<String>) : RmlRelation(name, domains) {
  /**
   * Each class is instantiated once to read its domainTypeName, and the names keep the order of
   * the type parameters.
   */
  constructor(name: String, t1: KClass<T1>, t2: KClass<T2>) : this(name, listOf(t1, t2).map(::domainTypeNameOf))

  companion object {
    inline operator fun <reified T1 : RmlDomainType, reified T2 : RmlDomainType> invoke(name: String): RmlRelation2<T1, T2> =
      RmlRelation2(name, T1::class, T2::class)
  }
}

class RmlRelation3<T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType>(name: String, domains: List<String>) :
  RmlRelation(name, domains) {
  constructor(name: String, t1: KClass<T1>, t2: KClass<T2>, t3: KClass<T3>) : this(name, listOf(t1, t2, t3).map(::domainTypeNameOf))

  companion object {
    inline operator fun <reified T1 : RmlDomainType, reified T2 : RmlDomainType, reified T3 : RmlDomainType> invoke(name: String):
      RmlRelation3<T1, T2, T3> = RmlRelation3(name, T1::class, T2::class, T3::class)
  }
}

class RmlRelation4<T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType>(name: String, domains: List<String>) :
  RmlRelation(name, domains) {
  constructor(name: String, t1: KClass<T1>, t2: KClass<T2>, t3: KClass<T3>, t4: KClass<T4>) :
    this(name, listOf(t1, t2, t3, t4).map(::domainTypeNameOf))

  companion object {
    inline operator fun <reified T1 : RmlDomainType, reified T2 : RmlDomainType, reified T3 : RmlDomainType,
      reified T4 : RmlDomainType> invoke(name: String): RmlRelation4<T1, T2, T3, T4> =
      RmlRelation4(name, T1::class, T2::class, T3::class, T4::class)
  }
}

class RmlRelation5<T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType, T5 : RmlDomainType>(
  name: String, domains: List<String>) : RmlRelation(name, domains) {
  constructor(name: String, t1: KClass<T1>, t2: KClass<T2>, t3: KClass<T3>, t4: KClass<T4>, t5: KClass<T5>) :
    this(name, listOf(t1, t2, t3, t4, t5).map(::domainTypeNameOf))

  companion object {
    inline operator fun <reified T1 : RmlDomainType, reified T2 : RmlDomainType, reified T3 : RmlDomainType,
      reified T4 : RmlDomainType, reified T5 : RmlDomainType> invoke(name: String): RmlRelation5<T1, T2, T3, T4, T5> =
      RmlRelation5(name, T1::class, T2::class, T3::class, T4::class, T5::class)
  }
}

class RmlRelation6<T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType, T5 : RmlDomainType,
  T6 : RmlDomainType>(name: String, domains: List<String>) : RmlRelation(name, domains) {
  constructor(name: String, t1: KClass<T1>, t2: KClass<T2>, t3: KClass<T3>, t4: KClass<T4>, t5: KClass<T5>, t6: KClass<T6>) :
    this(name, listOf(t1, t2, t3, t4, t5, t6).map(::domainTypeNameOf))

  companion object {
    inline operator fun <reified T1 : RmlDomainType, reified T2 : RmlDomainType, reified T3 : RmlDomainType,
      reified T4 : RmlDomainType, reified T5 : RmlDomainType, reified T6 : RmlDomainType> invoke(name: String):
      RmlRelation6<T1, T2, T3, T4, T5, T6> = RmlRelation6(name, T1::class, T2::class, T3::class, T4::class, T5::class, T6::class)
  }
}
