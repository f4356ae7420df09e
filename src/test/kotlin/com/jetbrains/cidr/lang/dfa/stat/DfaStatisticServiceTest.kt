package com.jetbrains.cidr.lang.dfa.stat

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.google.gson.JsonParser
import com.intellij.rml.dfa.RMLOptions
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.atttributes.DFATuple
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.dfa.CppSummaryEvaluator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

class DfaStatisticServiceTest {
  private val fus = Logger.getLogger("fus")

  private fun input(source: File) = MultiMap<Attribute, DFATuple>().apply {
    JsonParser.parseString(File(source.path + ".dfa.json").readText()).asJsonObject["params"].asJsonObject["tuples"].asJsonArray.map { it.asJsonObject }.forEach { t ->
      putValue(t["function"].asString.ifEmpty { null }?.let { Attribute(it) }, DFATuple(t["attributes"].asJsonArray.map { Attribute(it.asString) }, t["relation"].asString))
    }
  }

  @Test
  fun recordedRunIsLoggedWhenItsFileIsClosed() {
    val source = File(javaClass.getResource("/dfa/a.cpp")!!.path)
    val project = Project(source.parent)
    val file = LocalFileSystem.getInstance().findFileByIoFile(source)!!
    val events = LinkedBlockingQueue<String>()
    fus.addHandler(object : Handler() {
      override fun publish(record: LogRecord) { events.add(record.message) }
      override fun flush() {}
      override fun close() {}
    })
    FileEditorManager.getInstance(project).openFile(file, true)
    repeat(2) {
      val measurement = DfaStatisticsMeasurement(3)
      CppSummaryEvaluator(project, RMLOptions(), input(source), -1, -1, 3, measurement).evaluate(-1, -1)
      runBlocking { DfaStatisticService.getInstance().recordRunInfo(file, measurement).join() }
    }
    FileEditorManager.getInstance(project).closeFile(file)

    val fields = events.poll(10, TimeUnit.SECONDS)!!.removePrefix("cidr.dfa/dfa.finished: ").split(", ").associate { it.substringBefore('=') to it.substringAfter('=') }
    assertEquals(listOf("SUCCESS", "false", "2", "1", "2"), listOf("status", "has_errors", "record_count", "file_lines_count_mean", "domain_v").map { fields[it] })
    assertEquals(fields.keys.toList(), listOf("file_path", "status", "has_errors", "record_count", "time_mean_ms", "time_max_ms", "time_95p_ms",
                                                "memory_mean_byte", "memory_max_byte", "memory_95P_byte", "bdd_op_count_mean", "file_lines_count_mean",
                                                "domain_s", "domain_v", "domain_c", "domain_m", "domain_i"))
  }
}
