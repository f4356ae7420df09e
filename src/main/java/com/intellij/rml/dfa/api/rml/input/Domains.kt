package com.intellij.rml.dfa.api.rml.input

import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlDomainType

// The letters the analyses write for the domain types (see DomainTypes).

/** Statement */
class S : RmlDomainType(DomainTypes.Statement.name)

/** Control-flow node */
class I : RmlDomainType(DomainTypes.Node.name)

/** Context */
class K : RmlDomainType(DomainTypes.Context.name)

/** Method (function) */
class M : RmlDomainType(DomainTypes.Method.name)

/** Variable */
class V : RmlDomainType(DomainTypes.Variable.name)

/** Field */
class F : RmlDomainType(DomainTypes.Field.name)

/** Object: an expression, condition or call of the code */
class O : RmlDomainType(DomainTypes.Object.name)

/** Constant: a value a variable may hold */
class C : RmlDomainType(DomainTypes.Constant.name)

/** Integer */
class N : RmlDomainType(DomainTypes.Integer.name)

/** Big integer */
class L : RmlDomainType(DomainTypes.BigInteger.name)

/** Boolean */
class B : RmlDomainType(DomainTypes.Boolean.name)

/** Property: a comparison operator */
class P : RmlDomainType(DomainTypes.Property.name)

/** Record type */
class R : RmlDomainType(DomainTypes.Record.name)

/** Type */
class T : RmlDomainType(DomainTypes.Type.name)

/** String */
class STR : RmlDomainType(DomainTypes.String.name)
