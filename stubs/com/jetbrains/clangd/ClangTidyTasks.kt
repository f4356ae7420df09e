// Stand-in for the vendor clangd's custom task batches of clang-tidy runs (clion/newCustomTasksBatch, clion/addClangTidyTasks,
// clion/flushCustomTasksBatch), done by Debian's clang-tidy 14: each file of a flushed batch is checked with
// `clang-tidy --config=<json> <file> -- <the compile command clangd was given for it>` (with none given, clang-tidy reads the
// compile_commands.json above the file; with .clang-tidy files preferred and one above the file, it reads that instead of the
// user's configuration), and its warnings on the file are published as clion/publishTidyDiagnostics (clion/publishOurTidyDiagnostics
// for a run of the IDE's own checks) with the run's id as the version. The vendor's own checks are mapped onto the stock checks
// doing their work (VENDOR_CHECKS) and their warnings named back; the vendor's checks stock clang-tidy doesn't know (`clion-misra-*`)
// are left out of the run, and with no check left clang-tidy doesn't run (no warnings). A parse that asks for Clazy
// checks has Debian's Clazy (`clazy-standalone --checks=<checks> <file> -- <compile command>`) check the file as saved, and the
// warnings of its checks (not the compiler's, which it prints too) are published as clion/publishClazyDiagnostics for the parse's
// version; a parse that gives clang-tidy configurations has them run as a batch's tasks are, published for the parse's version.
package com.jetbrains.clangd

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** The vendor's clang-tidy checks and the stock clang-tidy 14 checks doing their work. */
private val VENDOR_CHECKS = mapOf("clion-member-function-can-be-static" to "readability-convert-member-functions-to-static")

/** A clang-tidy warning or error line: file:line:column: kind: message [check,...]. */
private val DIAGNOSTIC = Regex("""^(.+):(\d+):(\d+): (warning|error): (.*) \[([^\],]+)[^\]]*]$""")

object ClangTidyTasks {
  private val nextBatch = AtomicInteger()
  private val batches = ConcurrentHashMap<Int, MutableList<JsonObject>>()
  /** The compile command clangd was given for each file, by path: workingDirectory and compilationCommand. */
  private val compileCommands = ConcurrentHashMap<String, JsonObject>()

  fun rememberCompileCommands(settings: JsonObject?) {
    val changes = settings?.getAsJsonObject("compilationDatabaseChanges") ?: return
    for ((path, entry) in changes.entrySet()) compileCommands[File(path).absolutePath] = entry.asJsonObject
  }

  fun answer(method: String, params: JsonObject?, publish: (String, JsonObject) -> Unit): JsonElement {
    when (method) {
      "clion/newCustomTasksBatch" -> return JsonPrimitive(nextBatch.incrementAndGet().also { batches[it] = CopyOnWriteArrayList() })
      "clion/addClangTidyTasks" -> (batches[params!!.get("batchId").asInt] ?: error("no batch ${params.get("batchId")}")).add(params)
      "clion/flushCustomTasksBatch" -> {
        val tasks = batches.remove(params!!.get("batchId").asInt)
        if (tasks != null && !params.get("drop").asBoolean) Thread({ tasks.forEach { run(it, publish) } }, "clang-tidy tasks").start()
      }
    }
    return JsonNull.INSTANCE
  }

  private fun run(task: JsonObject, publish: (String, JsonObject) -> Unit) {
    val ours = !task.get("disableCLionChecks").asBoolean
    val config = JsonParser.parseString(task.get("config").asString).asJsonObject
    // the stock checks standing for the vendor's ones the configuration names
    val mapped = HashMap<String, String>()
    if (ours) {
      config.addProperty("Checks", config.get("Checks").asString.split(',').joinToString(",") { glob ->
        val name = glob.trim().removePrefix("-")
        VENDOR_CHECKS[name]?.let { stock -> mapped[stock] = name; glob.trim().replace(name, stock) } ?: glob
      })
    }
    // stock clang-tidy has none of the vendor's checks but those mapped
    val globs = config.get("Checks").asString.split(',').map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("clion-") }
    config.addProperty("Checks", globs.joinToString(","))
    for (uri in task.getAsJsonArray("uris").map { it.asString }) {
      val file = File(URI.create(uri)).absoluteFile
      val preferFiles = !ours && task.get("preferClangTidyFiles").asBoolean &&
                        generateSequence(file.parentFile) { it.parentFile }.any { File(it, ".clang-tidy").isFile }
      val diagnostics = if (preferFiles || globs.any { !it.startsWith("-") }) {
        check(listOf("clang-tidy") + (if (preferFiles) emptyList() else listOf("--config=$config")), file, "clang-tidy", mapped)
      } else JsonArray()
      publish(if (ours) "clion/publishOurTidyDiagnostics" else "clion/publishTidyDiagnostics", published(uri, task.get("taskId").asInt, diagnostics))
    }
  }

  /** Runs a reparse's clang-tidy [options] on the file of [uri], the IDE's own checks (clionConfig) and the user's (config), as the
   *  tasks of a batch are, and publishes their warnings for the parse's [version]. */
  fun runOnReparse(uri: String, version: Int, options: JsonObject, publish: (String, JsonObject) -> Unit) = Thread({
    for ((key, ours) in listOf("clionConfig" to true, "config" to false)) {
      val config = options.get(key)?.takeIf { it.isJsonPrimitive } ?: continue
      run(JsonObject().apply {
        addProperty("disableCLionChecks", !ours)
        add("config", config)
        add("uris", JsonArray().apply { add(uri) })
        add("preferClangTidyFiles", options.get("preferClangTidyFiles"))
        addProperty("taskId", version)
      }, publish)
    }
  }, "clang-tidy").start()

  /** Runs Clazy's [checks] on the file of [uri] and publishes its warnings for the parse's [version]. */
  fun runClazy(uri: String, version: Int, checks: String, publish: (String, JsonObject) -> Unit) = Thread({
    val diagnostics = check(listOf("clazy-standalone", "--checks=$checks"), File(URI.create(uri)).absoluteFile, "clazy", emptyMap())
    publish("clion/publishClazyDiagnostics", published(uri, version, diagnostics))
  }, "clazy").start()

  /** What [tool] warns of in the file, run with the compile command clangd was given for it; its checks named by [mapped]. */
  private fun check(tool: List<String>, file: File, source: String, mapped: Map<String, String>): JsonArray {
    val command = compileCommands[file.path]
    val arguments = tool + file.path + (command?.getAsJsonArray("compilationCommand")?.let { listOf("--") + it.map { arg -> arg.asString } } ?: emptyList())
    val diagnostics = JsonArray()
    try {
      val process = ProcessBuilder(arguments)
        .directory(command?.get("workingDirectory")?.asString?.let(::File)?.takeIf { it.isDirectory } ?: file.parentFile)
        .redirectErrorStream(true).start()
      val output = process.inputStream.bufferedReader().readLines()
      process.waitFor(60, TimeUnit.SECONDS)
      val lines = file.readLines()
      // Clazy's own checks are -Wclazy-*; the compiler's warnings it prints too are clangd's
      for (match in output.mapNotNull { DIAGNOSTIC.matchEntire(it) }
        .filter { File(it.groupValues[1]).absoluteFile == file && (source != "clazy" || it.groupValues[6].startsWith("-Wclazy-")) }) {
        val (_, line, column, kind, message, check) = match.destructured
        diagnostics.add(diagnostic(lines, line.toInt() - 1, column.toInt() - 1, kind, message, mapped[check] ?: check, source))
      }
    }
    catch (e: Exception) {
      System.err.println("ClionClangd: ${tool[0]} on ${file.path}: $e")
    }
    return diagnostics
  }

  private fun published(uri: String, version: Int, diagnostics: JsonArray) = JsonObject().apply {
    addProperty("uri", uri)
    addProperty("version", version)
    add("diagnostics", diagnostics)
  }

  /** An LSP diagnostic over the word at the position clang-tidy names (clang-tidy's columns count bytes; ASCII text assumed). */
  private fun diagnostic(lines: List<String>, line: Int, column: Int, kind: String, message: String, check: String, source: String): JsonObject {
    val text = lines.getOrElse(line) { "" }
    var end = column.coerceIn(0, text.length)
    while (end < text.length && (text[end].isLetterOrDigit() || text[end] == '_')) end++
    fun position(character: Int) = JsonObject().apply { addProperty("line", line); addProperty("character", character) }
    return JsonObject().apply {
      add("range", JsonObject().apply { add("start", position(column)); add("end", position(end)) })
      addProperty("severity", if (kind == "error") 1 else 2)
      addProperty("code", check)
      addProperty("source", source)
      addProperty("message", message)
    }
  }
}
