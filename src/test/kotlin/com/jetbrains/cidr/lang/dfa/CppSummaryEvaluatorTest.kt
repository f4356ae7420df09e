package com.jetbrains.cidr.lang.dfa

import com.google.gson.JsonParser
import com.intellij.openapi.project.Project
import com.intellij.rml.dfa.RMLOptions
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.atttributes.DFATuple
import com.intellij.util.containers.MultiMap
import org.junit.Assert.assertEquals
import org.junit.Test

class CppSummaryEvaluatorTest {
  // the tuples of a.cpp by function, as the runner groups them
  private fun input(): MultiMap<Attribute, DFATuple> {
    val json = javaClass.getResource("/dfa/a.cpp.dfa.json")!!.readText()
    val input = MultiMap<Attribute, DFATuple>()
    JsonParser.parseString(json).asJsonObject["params"].asJsonObject["tuples"].asJsonArray.map { it.asJsonObject }.forEach { t ->
      val function = t["function"].asString
      input.putValue(if (function.isEmpty()) null else Attribute(function),
                     DFATuple(t["attributes"].asJsonArray.map { Attribute(it.asString) }, t["relation"].asString))
    }
    return input
  }

  @Test
  fun repeatedConditionIsAlwaysTrue() {
    val result = CppSummaryEvaluator(Project(null), RMLOptions(), input(), -1, -1, 3).evaluate(-1, -1)!!
    assertEquals(listOf("a.cpp:32-37"), result.alwaysTrueStmts.map { it.attributes[0].key })
  }
}
