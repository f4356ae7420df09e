package com.jetbrains.cidr.lang.dfa.quickdoc

import com.google.gson.JsonParser
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.rml.dfa.RMLOptions
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.atttributes.DFATuple
import com.intellij.rml.dfa.atttributes.Location
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.dfa.CppSummaryEvaluator
import com.jetbrains.cidr.lang.dfa.quickdoc.service.OCDfaQuickDocService
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.representation.aggregation.OCDFAAggregationValueRepresentationForQuickDoc
import com.jetbrains.cidr.lang.dfa.stateProvider.OCDfaSnapshotCollector
import com.jetbrains.cidr.lang.dfa.stateProvider.getModificationStamp
import com.jetbrains.cidr.lang.psi.OCFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File

class OCDfaQuickDocServiceTest {
  private val source = File(javaClass.getResource("/dfa/c.cpp")!!.path)
  private val project = Project(source.parent)
  private val file = OCFile(project, LocalFileSystem.getInstance().findFileByIoFile(source)!!)

  // c.cpp's tuples by function, the places in c.cpp located in it
  private fun input() = MultiMap<Attribute, DFATuple>().apply {
    fun attribute(value: String) = Regex("c.cpp:(\\d+)-(\\d+)").matchEntire(value)?.destructured?.let { (start, end) ->
      Attribute("${source.path}:$start-$end", Location(source.path, start.toInt(), end.toInt(), 0, 0, 0))
    } ?: Attribute(value)
    JsonParser.parseString(File(source.path + ".dfa.json").readText()).asJsonObject["params"].asJsonObject["tuples"].asJsonArray.map { it.asJsonObject }.forEach { t ->
      putValue(t["function"].asString.ifEmpty { null }?.let { attribute(it) }, DFATuple(t["attributes"].asJsonArray.map { attribute(it.asString) }, t["relation"].asString))
    }
  }

  private fun quickDoc(start: Int, end: Int) = runBlocking { service<OCDfaQuickDocService>().computeResultForCurrentTimestamp(TextRange(start, end), file) }

  @Test
  fun useAfterAssignmentsInBranchesShowsBothValues() {
    val snapshot = OCDfaSnapshotCollector()
    CppSummaryEvaluator(project, RMLOptions(), input(), -1, -1, 1, snapshot).evaluate(-1, -1)
    snapshot.store(file, getModificationStamp(file), null)

    // return x;  after  x = 3;  or  x = 5;
    assertEquals("{ 3, 5 }", quickDoc(55, 56)!!.value.getRepresentation(OCDFAAggregationValueRepresentationForQuickDoc))
    assertEquals("3", quickDoc(29, 30)!!.value.getRepresentation(OCDFAAggregationValueRepresentationForQuickDoc))
    assertNull(quickDoc(26, 27))
  }
}
