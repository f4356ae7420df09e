package com.intellij.rml.dfa.scripts.rml.dsl.lang

/** A builder in whose blocks conditions of `If` are written. */
interface IConditionBuilder
