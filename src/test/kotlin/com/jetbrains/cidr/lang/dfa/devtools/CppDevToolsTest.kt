/*
 * Tests two debug tools. The first is the CFG generator's mapping from nodes to the texts of their
 * statement ranges. The second is CppSummaryPrinter applied to a summary computed from the tuples
 * in a.cpp.dfa.json. The summary test follows a fixed order: a global factory is filled with the
 * global tuples, f's tuples are preprocessed, f's summary is built with the global factory as
 * parent, and a globals pass is created without running. Only then is anything printed.
 */
package com.jetbrains.cidr.lang.dfa.devtools

import com.google.gson.JsonParser
import com.intellij.openapi.project.Project
import com.intellij.rml.dfa.Cancellation
import com.intellij.rml.dfa.RMLOptions
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.atttributes.DFARelationInfo
import com.intellij.rml.dfa.atttributes.DFATuple
import com.intellij.rml.dfa.atttributes.Location
import com.intellij.rml.dfa.ide.DFADebugProvider
import com.intellij.rml.dfa.summaries.SummaryEvaluator
import com.intellij.rml.dfa.ui.DummyThreadCallback
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.dfa.CppSummaryEvaluator
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class CppDevToolsTest {
  private val source = File(javaClass.getResource("/dfa/a.cpp")!!.path)

  /**
   * The key names the source offsets, and the Location points at the same offsets.
   */
  private fun located(start: Int, end: Int) = Attribute("a.cpp:$start-$end", Location(source.path, start, end, 0, start, 0))

  @Test
  fun cfgGeneratorGivesMergedStatementTextsPerNode() {
    val generator = DFADebugProvider.getInstance().getCFGGenerator(Project(source.parent))!!
    // Node 1 is statement 3 and node 2 is statement 4. Node 1 has three ranges, one of which,
    // 19-24, lies inside 15-25.
    val relations = mapOf(
      "ContextInfo" to DFARelationInfo(listOf(DFATuple(listOf(Attribute("1"), Attribute("3"))), DFATuple(listOf(Attribute("2"), Attribute("4"))))),
      "StatementRange" to DFARelationInfo(listOf(DFATuple(listOf(Attribute("1"), located(15, 25))), DFATuple(listOf(Attribute("1"), located(19, 24))),
                                                 DFATuple(listOf(Attribute("1"), located(51, 60))), DFATuple(listOf(Attribute("2"), located(39, 47))))))
    // The result is keyed by statement number. 15-25 is "if (x > 0)", 51-60 is "return 0;" and
    // 39-47 is "return 1". The nested range does not appear as a text of its own.
    assertEquals(mapOf(3 to listOf("if (x > 0)", "return 0;"), 4 to listOf("return 1")), generator.computeStatementRange(relations))
  }

  @Test
  fun summaryPrinterPrintsFunctionSummary() {
    val input = MultiMap<Attribute, DFATuple>()
    // Each tuple has a function, attributes and a relation. An empty function puts the tuple under
    // the null key, the global one.
    JsonParser.parseString(File(source.path + ".dfa.json").readText()).asJsonObject["params"].asJsonObject["tuples"].asJsonArray.map { it.asJsonObject }.forEach { t ->
      val function = t["function"].asString
      input.putValue(if (function.isEmpty()) null else Attribute(function), DFATuple(t["attributes"].asJsonArray.map { Attribute(it.asString) }, t["relation"].asString))
    }
    val evaluator = CppSummaryEvaluator(Project(source.parent), RMLOptions(), input, -1, -1, 1)
    // f is the first attribute of the GlobalFunction tuple.
    val f = input.get(null).first { it.relation == "GlobalFunction" }.attributes[0]
    val global = evaluator.createFactory(null).apply { addTuples(evaluator.getGlobalTuples()) }
    // preprocessTuples returns a list. Index 0 holds the map in which f's tuples are looked up.
    val tuples = evaluator.preprocessTuples(listOf(f), DummyThreadCallback())[0][f]
    val summary = evaluator.createFactory(global).create(SummaryEvaluator.Pass(f, 0), tuples, Cancellation(), RMLOptions())
    // The globals pass is created with run set to false and no tuples of its own.
    val globals = global.create(SummaryEvaluator.Pass(null, 0), emptyList(), Cancellation(), RMLOptions(), run = false)
    // The function is printed under its attribute key, with its parameter typed auto.
    assertEquals("void a.cpp:4-5(auto x) {\n\treturn anyOf { 0, unknown const };\n}", CppSummaryPrinter().printSummary(f, globals, summary).code)
  }
}
