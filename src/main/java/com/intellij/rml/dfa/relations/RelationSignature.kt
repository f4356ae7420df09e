package com.intellij.rml.dfa.relations

import com.intellij.rml.dfa.domains.DomainType

/** A relation's name and the domain types of its attributes. */
class RelationSignature(val name: String, val domainTypes: Array<DomainType>)
