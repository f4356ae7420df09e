/*
 * Lets print arguments be written as relation .. "text" .. "text". The first .. starts a list with
 * the relation and one text, and each further .. appends another text argument.
 */
package com.intellij.rml.dfa.scripts.rml.dsl.lang

import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlPrintStatement.PrintArgument

/** Joins the arguments of a print statement with `..`. */
interface IPrintArgumentsBuilder {
  operator fun RmlRelation.rangeTo(str: String): List<PrintArgument> =
    listOf(PrintArgument.RelationArgument(name), PrintArgument.StringArgument(str))

  operator fun List<PrintArgument>.rangeTo(str: String): List<PrintArgument> = this + PrintArgument.StringArgument(str)
}
