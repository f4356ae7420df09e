package com.jetbrains.cidr.lang.dfa

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.rml.dfa.RMLOptions
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.atttributes.DFATuple
import com.intellij.rml.dfa.atttributes.Location
import com.intellij.rml.dfa.summaries.SummaryEvaluationObserver
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.dfa.attributes.DFARawTuple
import com.jetbrains.cidr.lang.dfa.attributes.DFATuplesResult
import java.io.File

/** What the data-flow inspection runners share: the input tuples of files and their evaluation. */
abstract class OCDFAInspectionBaseRunner {
  companion object {
    @JvmField
    val LOG: Logger = Logger.getInstance(OCDFAInspectionBaseRunner::class.java)

    /** In tests: the holder the problems go to, whatever file is inspected. */
    @JvmField
    val TEST_PROBLEMS_HOLDER: Key<ProblemsHolder> = Key.create("DFA_TEST_PROBLEMS_HOLDER")

    /** In tests: the files analysed together, in place of the one inspected. */
    @JvmField
    val TEST_SCOPE: Key<List<VirtualFile>> = Key.create("DFA_TEST_SCOPE")

    // "<file>:<start offset>-<end offset>": a value naming a place in the code, the file relative to the tuples' folder
    private val LOCATION = Regex("(.+):(\\d+)-(\\d+)")

    /**
     * The tuples of [files] by function (null: call-graph and global tuples), as clangd gives them for each file (the tuples of
     * `a.cpp` in `a.cpp.dfa.json` beside it). Values naming a place in the code get their location.
     */
    @JvmStatic
    fun getDFAInput(files: List<VirtualFile>, project: Project, batch: Boolean): MultiMap<Attribute, DFATuple> {
      val input = MultiMap<Attribute, DFATuple>()
      for (file in files) {
        val tuplesFile = File(file.path + ".dfa.json")
        if (!tuplesFile.isFile) continue
        val texts = HashMap<String, String>()
        fun attribute(value: String): Attribute {
          val match = LOCATION.matchEntire(value) ?: return Attribute(value)
          val (path, start, end) = match.destructured
          val source = File(path).takeIf { it.isAbsolute } ?: File(tuplesFile.parentFile, path)
          if (!source.isFile) return Attribute(value)
          val text = texts.getOrPut(source.canonicalPath) { source.readText() }
          val offset = minOf(start.toInt(), text.length)
          val line = text.substring(0, offset).count { it == '\n' }
          val location = Location(source.canonicalPath, start.toInt(), end.toInt(), line, offset - text.lastIndexOf('\n', offset - 1) - 1, 0)
          return Attribute("${source.canonicalPath}:$start-$end", location)
        }
        for (raw: DFARawTuple in OCDFAInspectionRunner.readTuplesFromJson(tuplesFile.path)) {
          input.putValue(if (raw.function.isEmpty()) null else attribute(raw.function), DFATuple(raw.attributes.map { attribute(it) }, raw.relation))
        }
      }
      return input
    }

    /**
     * The problems the analyses find in [input]; null if [timeLimit] (ms, negative: none) ran out. Each function is given
     * [perFunctionTimeLimit] ms; [parallelism] functions are evaluated at once.
     */
    @JvmStatic
    fun computeDFA(input: MultiMap<Attribute, DFATuple>, project: Project, timeLimit: Long, perFunctionTimeLimit: Long, parallelism: Int,
                   observer: SummaryEvaluationObserver): DFATuplesResult? =
      CppSummaryEvaluator(project, RMLOptions(), input, perFunctionTimeLimit, timeLimit, parallelism, observer).evaluate(perFunctionTimeLimit, timeLimit)
  }
}
