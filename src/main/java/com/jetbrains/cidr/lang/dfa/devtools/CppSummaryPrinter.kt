/*
 * Renders dataflow-analysis summaries, read from RML relations, as C++-like source text. Every
 * relation query goes through getAttributes, which can restrict a relation to one function,
 * quantify out a column and split it by context, and yields rows of attribute strings.
 * printGlobals turns global rows into struct and variable declarations. printSummary first builds
 * a CppSummaryInfo of input variable names and numbered conditions, then emits call, heap-write,
 * global-write and return statements grouped under if blocks. Those if conditions are each
 * context's predicate, printed by printPredicate using the numbered conditions.
 */
package com.jetbrains.cidr.lang.dfa.devtools

import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.api.ir.ast.IrEqualityKind
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.bdd.Predicate
import com.intellij.rml.dfa.relations.IRelation
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation
import com.intellij.rml.dfa.summaries.SummaryPrinter
import com.intellij.rml.dfa.ui.DummyThreadCallback
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.dfa.analyzes.dependentCondition1
import com.jetbrains.cidr.lang.dfa.analyzes.dependentCondition2
import com.jetbrains.cidr.lang.dfa.analyzes.dependentVar
import com.jetbrains.cidr.lang.dfa.analyzes.functionArgumentPT
import com.jetbrains.cidr.lang.dfa.analyzes.functionResultPT
import com.jetbrains.cidr.lang.dfa.analyzes.inputHeapPT
import com.jetbrains.cidr.lang.dfa.analyzes.modifiedGlobalsPT
import com.jetbrains.cidr.lang.dfa.analyzes.modifiedHeapPT
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * Holds no state between calls except the callback, so printGlobals and printSummary can be called
 * in any order.
 */
class CppSummaryPrinter : SummaryPrinter<CppSummaryInfo> {
  /**
   * Passed to every project, exists and disjoin call below.
   */
  private val threadCallback = DummyThreadCallback()

  /**
   * Returns (relation, rows) pairs. Without a context index there is exactly one pair, holding the
   * whole filtered relation. With one, the relation is split on the context column and each pair
   * holds that part's context relation with its rows.
   */
  private fun getAttributes(
    relationName: RmlRelation,
    provider: RMLInstancesProvider,
    projectionIndex: Int? = null,
    projectionValue: Attribute? = null,
    contextIndex: Int?,
    removeIndex: Int? = null
  ): List<Pair<IRelation, List<List<String>>>> {
    val relation = provider.relationsRepository.getRelation(relationName.name)
    val projectDomain = if (projectionIndex != null) relation.getDomain(projectionIndex) else null
    val removeDomain = if (removeIndex != null) relation.getDomain(removeIndex) else null
    val contextDomain = if (contextIndex != null) relation.getDomain(contextIndex) else null

    // Projection runs only when both the index and the value are given. The value is turned into
    // its integer id through the symbol table for the domain's type.
    val relationProjected =
      if (projectDomain != null && projectionValue != null) {
        relation.project(
          relation.domains.indexOf(projectDomain),
          provider.symbolTable.getAttributeInt(projectDomain.type, projectionValue.key),
          threadCallback
        )
      } else relation

    // Existential quantification drops the removed column, so rows that differ only in it merge.
    val relationWithoutRemoved =
      if (removeDomain != null)
        relationProjected.exists(removeDomain, threadCallback)
      else relationProjected

    val attrFun = CppSummaryPrinterGetAttributesAttrFunClosure(provider)

    return if (contextDomain != null) {
      // disjoin yields pairs whose first element is the data part and whose second is the context.
      // The map below swaps them, so callers see the context first.
      val disjoinedProjected = relationWithoutRemoved.disjoin(relationWithoutRemoved.domains.indexOf(contextDomain), threadCallback)
      disjoinedProjected.map { relationPair ->
        Pair(relationPair.second, attrFun(relationPair.first))
      }
    } else {
      listOf(Pair(relationWithoutRemoved, attrFun(relationWithoutRemoved)))
    }
  }

  /**
   * Context-free shortcut: it always has exactly one pair, so first() cannot fail, and it returns
   * only that pair's rows.
   */
  private fun getAttributes(
    relationName: RmlRelation,
    provider: RMLInstancesProvider,
    projectionIndex: Int? = null,
    projectionValue: Attribute? = null
  ): List<List<String>> {
    return getAttributes(relationName, provider, projectionIndex, projectionValue, null, null).first().second
  }

  /**
   * Maps column 0 to column 1 of each row. With duplicate keys, associate keeps the last row's
   * value.
   */
  private fun getAttributesMap(
    relationName: RmlRelation,
    provider: RMLInstancesProvider
  ): Map<String, String> {
    return getAttributes(relationName, provider, null, null)
      .associate { attributes -> Pair(attributes[0], attributes[1]) }
  }

  /**
   * Starts at priority 0, so the outermost expression never gets parentheses.
   */
  private fun generateCondition(context: IRelation, dependentConditions: Map<Int, Condition>): String {
    return printPredicate(context.generateCondition(), context, dependentConditions, 0)
  }

  /**
   * Fills only the text of the returned info; the variable count and both maps are empty.
   */
  override fun printGlobals(globalProvider: RMLInstancesProvider): CppSummaryInfo {
    var globalsString = ""

    val globalInitializers = getAttributesMap(GlobalInputGlobal.globalInitializer, globalProvider)
    val fieldInitializers = getAttributesMap(GlobalInputGlobal.fieldInitializer, globalProvider)

    // groupBy keeps the order in which structs and fields first appear, and that order is reused
    // for the output. Column 1 is the struct name and column 0 the field name.
    val fields =
      getAttributes(GlobalInputGlobal.field, globalProvider, null, null)
        .groupBy(
          keySelector = { attributes -> attributes[1] },
          valueTransform = { attributes -> attributes[0] })

    for (structName in fields.keys) {
      globalsString += "struct $structName {\n"
      for (fieldName in fields[structName]!!) {
        globalsString += "\tauto $fieldName"
        // Field initializers are keyed by field name alone, so same-named fields in different
        // structs get the same initializer.
        if (fieldInitializers.containsKey(fieldName))
          globalsString += " = ${fieldInitializers[fieldName]}"
        globalsString += ";\n"
      }
      globalsString += "}\n\n"
    }

    // Globals come after all structs, one auto declaration each, with an initializer only when one
    // is recorded.
    for (globalName in getAttributes(GlobalInputGlobal.globalVar, globalProvider, null, null).map { attributes -> attributes[0] }) {
      globalsString += "auto $globalName"
      if (globalInitializers.containsKey(globalName))
        globalsString += " = ${globalInitializers[globalName]}"
      globalsString += ";\n"
    }

    return CppSummaryInfo(0, mapOf(), mapOf(), globalsString)
  }

  /**
   * Collects the names and conditions that printSummary and printPredicate need, all restricted to
   * one function by projecting column 0.
   */
  private fun getSummaryInfo(
    function: Attribute,
    summaryProvider: RMLInstancesProvider
  ): CppSummaryInfo {
    val inputVars = mutableMapOf<Int, String>()
    val conditions = mutableMapOf<Int, Condition>()

    val dependentVars = getAttributes(dependentVar, summaryProvider, 0, function)
    // The info is created before its maps are filled and shares those mutable maps. The
    // placeholder calls below therefore see every entry added so far.
    val summaryInfo = CppSummaryInfo(dependentVars.size, inputVars, conditions, "")
    // Column 1 is the variable's number and column 0 its name; "$this" is renamed to "this".
    dependentVars.forEach { attributes ->
      inputVars[attributes[1].toInt()] = if (attributes[0] == "\$this") "this" else attributes[0]
    }

    // Heap inputs become "base.field" names. The rows are sorted with a comparator over
    // summaryInfo before substitution. The !! throws if column 2 is not a known placeholder.
    getAttributes(inputHeapPT, summaryProvider, 0, function)
      .sortedWith(CppSummaryPrinterGetSummaryInfoInlinedSortedByClosure(summaryInfo))
      .forEach { attributes ->
        inputVars[summaryInfo.placeholderNumber(attributes[2])!!] =
          "${summaryInfo.substitutePlaceholders(attributes[0])}.${attributes[1]}"
      }

    // Column 3 numbers the condition. Only column 0 is resolved as an input variable here, while
    // columns 1 and 2 are kept as raw text.
    getAttributes(dependentCondition1, summaryProvider, 0, function)
      .forEach { attributes ->
        conditions[attributes[3].toInt()] = Condition(
          inputVar(inputVars, attributes[0]),
          attributes[1],
          attributes[2])
      }

    // Same as above, but both operand columns 0 and 1 are resolved through inputVar.
    getAttributes(dependentCondition2, summaryProvider, 0, function)
      .forEach { attributes ->
        conditions[attributes[3].toInt()] = Condition(
          inputVar(inputVars, attributes[0]),
          inputVar(inputVars, attributes[1]),
          attributes[2])
      }

    return summaryInfo
  }

  override fun printSummary(
    function: Attribute,
    globalProvider: RMLInstancesProvider,
    summaryProvider: RMLInstancesProvider
  ): CppSummaryInfo {
    return printSummary(getSummaryInfo(function, summaryProvider), function, globalProvider, summaryProvider)
  }

  /**
   * Statements are collected in a MultiMap keyed by printed condition text. All statements with
   * the same condition therefore land in one if block.
   */
  private fun printSummary(
    summaryInfo: CppSummaryInfo,
    function: Attribute,
    globalProvider: RMLInstancesProvider,
    summaryProvider: RMLInstancesProvider
  ): CppSummaryInfo {
    // Only parameters that appear among the input variable names are kept. A leading "$this" is
    // then dropped from the list.
    var parameters = getAttributes(GlobalInputGlobal.parameter, globalProvider, 0, function)
      .map { attributes -> attributes[1] }
      .filter { summaryInfo.inputVars.values.contains(it) }
    if (parameters.isNotEmpty() && parameters.first() == "\$this")
      parameters = parameters.subList(1, parameters.size)
    // When non-empty, the first row's column 0 becomes the "Class::" qualifier of the emitted
    // function.
    val record = getAttributes(GlobalInputGlobal.recordMethod, globalProvider, 0, function)

    val statements = MultiMap<String, String>()

    // Rows are split by context on column 1, with column 3 quantified out. Each callee (column 0)
    // becomes one call statement, with its argument numbers (column 1) mapped to values (column
    // 2).
    getAttributes(functionArgumentPT, summaryProvider, 0, function, 1, 3)
    .forEach { relationWithAtributes ->
      val context = relationWithAtributes.first
      val attributes = relationWithAtributes.second
      attributes
        .groupBy { attributes -> attributes[0] }
        .forEach { entry ->
          val groupedAttributes = entry.value.groupBy(
            keySelector = { attributes -> attributes[1] },
            valueTransform = { attributes -> attributes[2] })
          // The numbers are strings, so this sort compares them as text.
          val numbers = groupedAttributes.keys.sorted()
          statements.putValue(generateCondition(context, summaryInfo.conditions),
                              "${entry.key}(${numbers.joinToString(transform = CppSummaryPrinterPrintSummaryClosure2(summaryInfo, groupedAttributes))})")
        }
    }

    // Within each field, column 0 is the written-to base and column 2 the stored values.
    getAttributes(modifiedHeapPT, summaryProvider, 0, function, 1)
    .forEach { relationWithAtributes ->
      val context = relationWithAtributes.first
      val attributes = relationWithAtributes.second
      attributes
        .groupBy { attributes -> attributes[1] }
        .forEach { entry ->
          val field = entry.key
          val groupedAttributes = entry.value.groupBy(
            keySelector = { it[0] },
            valueTransform = { it[2] })
          // More than 10 distinct bases collapse into a single statement listing all bases and all
          // values. For example, 12 bases give one line, while 3 bases give three separate
          // assignments.
          if (groupedAttributes.keys.size > 10)
            statements.putValue(generateCondition(context, summaryInfo.conditions),
                                "${summaryInfo.substitutePlaceholders(groupedAttributes.keys.toList())}." +
                                "$field = " +
                                summaryInfo.substitutePlaceholders(groupedAttributes.values.flatten()))
          else
            groupedAttributes
              .forEach { groupedAttributesEntry ->
                statements.putValue(generateCondition(context, summaryInfo.conditions),
                                    "${summaryInfo.substitutePlaceholders(groupedAttributesEntry.key)}." +
                                    "$field = " +
                                    summaryInfo.substitutePlaceholders(groupedAttributesEntry.value))
              }
        }
    }

    // Column 0 is the global and column 1 its possible values; the values are substituted into one
    // right-hand side.
    getAttributes(modifiedGlobalsPT, summaryProvider, 0, function, 1)
    .forEach { relationWithAtributes ->
      val context = relationWithAtributes.first
      val attributes = relationWithAtributes.second
      attributes
        .groupBy(
          keySelector = { it[0] },
          valueTransform = { it[1] })
        .forEach { entry ->
          val lvalue = entry.key
          val rvalue = summaryInfo.substitutePlaceholders(entry.value)
          // A global whose substituted value is just its own name is skipped, so unchanged globals
          // emit nothing.
          if (lvalue != rvalue)
            statements.putValue(generateCondition(context, summaryInfo.conditions), "$lvalue = $rvalue")
        }
    }

    // Each context's column-0 values form one return statement, and a context with no rows emits
    // none.
    getAttributes(functionResultPT, summaryProvider, 0, function, 1).forEach { relationWithAtributes ->
      val context = relationWithAtributes.first
      val attributes = relationWithAtributes.second
      val results = attributes.map { attributes -> attributes[0] }
      if (results.isNotEmpty())
        statements.putValue(generateCondition(context, summaryInfo.conditions),
                            "return ${summaryInfo.substitutePlaceholders(results)}")
    }

    var body = ""
    // The emitted header always starts with "void" and uses the function attribute's text as its
    // name.
    body += "void ${if (record.isNotEmpty()) "${record.first()[0]}::" else ""}$function("
    body += parameters.joinToString(transform = CppSummaryPrinterPrintSummaryClosure6)
    body += ") {\n"

    // The order of condition blocks comes from the sorting comparator, not from insertion order.
    val sortedStatements = statements.keySet().sortedWith(CppSummaryPrinterPrintSummaryInlinedSortedByClosure())
    for (context in sortedStatements) {
      // Statements whose condition printed as "true" are emitted unguarded at one tab; every other
      // condition gets its own if block.
      if (context != "true") {
        body += "\tif ($context) {\n"
        for (stmt in statements[context])
          body += "\t\t$stmt;\n"
        body += "\t}\n"
      } else {
        for (stmt in statements[context])
          body += "\t$stmt;\n"
      }
    }
    body += "}"

    // Keeps the count and maps from summaryInfo and replaces only the text with the rendered body.
    return CppSummaryInfo(summaryInfo.dependentVarsCnt,
                          summaryInfo.inputVars,
                          summaryInfo.conditions,
                          body)
  }

  /**
   * Example: an Or inside an And is printed with parent priority 2 and its own priority 1, so it
   * becomes "(a || b)".
   */
  private fun parenthesize(expr: String, upperPriority: Int, curPriority: Int): String {
    return if (upperPriority > curPriority) "($expr)"
    else expr
  }

  /**
   * A negated condition keeps its operands and parses and inverts the comparison, rather than
   * wrapping the comparison in "!".
   */
  private fun printComparison(condition: Condition, negated: Boolean): String {
    val curComparison = if (negated) {
      IrEqualityKind.parse(condition.comparison).invert().toString()
    } else {
      condition.comparison
    }
    return "${condition.left} ${curComparison} ${condition.right}"
  }

  private fun printVariable(context: IRelation, dependentConditions: Map<Int, Condition>,
                              varIdx: Int, negated: Boolean): String {
    // The variable index is made relative to the first domain's firstVar. Offset 0 prints
    // "$paramsAliased", and any other offset n prints condition n. For example, firstVar 40 and
    // varIdx 43 give condition 3. A missing condition makes the !! throw.
    return if ((varIdx - context.domains.first().firstVar) == 0) {
      "\$paramsAliased"
    } else {
      printComparison(dependentConditions[(varIdx - context.domains.first().firstVar)] !!, negated)
    }
  }

  /**
   * Recurses over the predicate tree, passing each child the parent's priority so that
   * parenthesize can add parentheses only where precedence needs them.
   */
  private fun printPredicate(predicate : Predicate, context: IRelation,
                       dependentConditions: Map<Int, Condition>, priority: Int) : String {
    // 2 - &&
    // 1 - ||
    // 0 - ?:
    // priorities of expressions:
    // parentheses should be added if upperPriority > curPriority
    return when (predicate) {
      is Predicate.ConstFalse -> {
        "false"
      }
      is Predicate.ConstTrue -> {
        "true"
      }
      is Predicate.And -> {
        // An And nested inside an And is at equal priority, so it stays unparenthesized: "a && b
        // && c".
        parenthesize("${printPredicate(predicate.left, context, dependentConditions, 2)}" +
                     " && " +
                     "${printPredicate(predicate.right, context, dependentConditions, 2)}",
                     priority,
                     2)
      }
      is Predicate.Or -> {
        // An And inside an Or has higher priority than the Or, so "a && b || c" needs no
        // parentheses.
        parenthesize("${printPredicate(predicate.left, context, dependentConditions, 1)}" +
                     " || " +
                     "${printPredicate(predicate.right, context, dependentConditions, 1)}",
                     priority,
                     1)
      }
      is Predicate.If -> {
        // The test is always printed un-negated. Branches get priority 0, so a nested If in a
        // branch is not parenthesized, but an If under && or || is.
        parenthesize("${printVariable(context, dependentConditions, predicate.variable, false)}" +
                     " ? " +
                     "${printPredicate(predicate.thenBranch, context, dependentConditions, 0)}" +
                     " : " +
                     "${printPredicate(predicate.elseBranch, context, dependentConditions, 0)}",
                     priority,
                     0)
      }
      is Predicate.Var -> {
        printVariable(context, dependentConditions, predicate.variable, predicate.negated)
      }
    }
  }

  /**
   * Input variable numbers are parsed from text, and a non-numeric attr throws. An unknown number
   * yields a placeholder name such as "unknown_input_var$7" for attr "7".
   */
  private fun inputVar(inputVars: Map<Int, String>, attr: String): String {
    return inputVars[attr.toInt()] ?: "unknown_input_var$${attr}"
  }
}
