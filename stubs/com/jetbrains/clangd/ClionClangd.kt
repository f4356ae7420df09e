// Stand-in for the vendor's clangd build: a process in front of Debian's clangd (`clangd` on the PATH) that passes the standard
// LSP messages (and clangd's own clangd/*; its inlay hints given the vendor's type parts) through and does the vendor's part: it answers the vendor methods (clion/*) from stock clangd's answers,
// (or from its own input and timing: tokens, timings, server state, indexer commands), drops the compile flags stock clangd rejects, turns
// a reparse into a change that wants diagnostics (but the first reparse of a document at the version it was opened at, which stock
// clangd parses as it opens it), turns a parse's diagnostics into clion/publishDiagnostics and,
// when the reparse asked for them, publishes clion/publishHighlightings (the ranges of stock clangd's semantic tokens) and, with DFA
// options, clion/publishDFAInputTuples: for a.cpp the recorded notification a.cpp.dfa.json beside it, else no tuples.
// The ClangFormat requests go to Debian's clang-format (ClangFormatRequests), the custom task batches of clang-tidy runs to Debian's
// clang-tidy and a reparse's Clazy checks to Debian's Clazy (ClangTidyTasks). It tells the IDE (telemetry/event) after each parse the
// memory clangd uses (from its $/memoryUsage) and each preamble clangd's verbose log says it built, reused or failed to build.
//   usage: ClionClangd <clangd arguments>...
package com.jetbrains.clangd

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.URI
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.system.exitProcess

/** What separates the fields the vendor's clangd packs into a completion item's label: the text `\u2029` itself. */
private const val COMPLETION_SEPARATOR = "\\u2029"

/** Flags stock clangd (14) rejects; a -Xclang before one goes with it. */
private val REJECTED_FLAGS = listOf("-ccc-no-implicit-pch-or-pth", "-fcpp20-module-map-file=", "-fno-define-target-os-macros")

/** Stock clangd's (verbose) log lines (`V[time] ...`) of a preamble built, reused or failed to build, the file's path in them. */
private val PREAMBLE_LINES = mapOf("built" to Regex("^\\w\\[[\\d:.]+] Built preamble of size \\d+ for file (.+) version \\d+$"),
                                   "reused" to Regex("^\\w\\[[\\d:.]+] Reusing preamble version \\d+ for version \\d+ of (.+)$"),
                                   "failed" to Regex("^\\w\\[[\\d:.]+] Could not build a preamble for file (.+) version \\d+: "))

object ClionClangd {
  private lateinit var toClient: MessageStream
  private lateinit var toServer: MessageStream
  private val pending = ConcurrentHashMap<String, CompletableFuture<JsonElement?>>()
  private val nextId = AtomicInteger()
  private val texts = ConcurrentHashMap<String, String>()
  /** The client's initialize request (its id, the project's root) and the kinds of stock clangd's semantic tokens, from its answer. */
  @Volatile private var initializeId: JsonElement? = null
  @Volatile private var rootPath: String? = null
  @Volatile private var tokenTypes: List<String> = emptyList()
  /** When each document's pending parse began, and the time the actions on each document took (as the stand-in saw them). */
  private val parseStarts = ConcurrentHashMap<String, Long>()
  /** Each document's latest reparse: what it asked to be published beside the diagnostics. */
  private val reparses = ConcurrentHashMap<String, JsonObject>()
  /** The version each document was opened at, till its first reparse: stock clangd parses an opened document (with diagnostics) by
   *  itself, and an empty change of it before its first parse, then its close, can leave stock clangd 14 answering nothing more. */
  private val opened = ConcurrentHashMap<String, Int>()
  private val timings = ConcurrentHashMap<String, ConcurrentHashMap<String, ActionTiming>>()
  /** The indexer's state as the IDE set it: paused, and its options. */
  @Volatile private var paused = false
  private val indexerOptions = ConcurrentHashMap<String, JsonElement>()

  @JvmStatic
  fun main(args: Array<String>) {
    // the client's first message, initialize, names the project: stock clangd keeps the background index of the files whose
    // commands come over LSP in its cache home's clangd/index, which is the project's .cache, as the vendor's
    val input = BufferedInputStream(System.`in`)
    val first = readMessage(input)?.also { if (it.get("method")?.asString == "initialize") rememberInitialize(it) }
    // whole completion lists, as the vendor's: stock clangd's stop at 100 marked incomplete, which the IDE asks again for
    // its verbose log tells the preambles it builds, reuses or fails to build: told to the IDE, the log passed on
    val clangd = ProcessBuilder(listOf("clangd", "--limit-results=0", "--log=verbose") + args)
      .apply { rootPath?.let { environment()["XDG_CACHE_HOME"] = File(it, ".cache").path } }.start()
    toClient = MessageStream(System.out)
    Thread({ clangd.errorStream.bufferedReader().forEachLine { System.err.println(it); tellPreamble(it) } }, "clangd log").apply { isDaemon = true }.start()
    toServer = MessageStream(clangd.outputStream)
    Thread({ pump(BufferedInputStream(clangd.inputStream), ::fromServer) }, "from clangd").start()
    Thread({
      first?.let(::fromClient)
      pump(input, ::fromClient)
      clangd.destroy()
    }, "from client").apply { isDaemon = true }.start()
    exitProcess(clangd.waitFor())
  }

  private fun pump(input: InputStream, handle: (JsonObject) -> Unit) {
    while (true) {
      val message = readMessage(input) ?: return
      try {
        handle(message)
      }
      catch (e: RuntimeException) {
        System.err.println("ClionClangd: ${e}")
      }
    }
  }

  private fun fromClient(message: JsonObject) {
    val method = message.get("method")?.asString
    if (method == "textDocument/didOpen" || method == "textDocument/didChange") rememberText(message.getAsJsonObject("params"))
    if (method == "initialize") rememberInitialize(message)
    if (method == "textDocument/didOpen") message.getAsJsonObject("params").getAsJsonObject("textDocument").let { opened[it.get("uri").asString] = it.get("version").asInt }
    when {
      method == "clion/reparse" -> reparse(message.getAsJsonObject("params"))
      method == "clion/clangFormatConfiguration" || method == "clion/rangeFormatting" -> Thread {
        respond(message.get("id")) { ClangFormatRequests.answer(method, message.getAsJsonObject("params"), texts) }
      }.start()
      method == "clion/didClose" -> toServer.write(notification("textDocument/didClose", message.getAsJsonObject("params")))
      method == "clion/newCustomTasksBatch" || method == "clion/addClangTidyTasks" || method == "clion/flushCustomTasksBatch" ->
        respond(message.get("id")) {
          ClangTidyTasks.answer(method, message.get("params")?.takeIf { it.isJsonObject }?.asJsonObject) { name, params -> toClient.write(notification(name, params)) }
        }
      method == "workspace/didChangeConfiguration" -> {
        dropRejectedFlags(message.getAsJsonObject("params")?.getAsJsonObject("settings"))
        ClangTidyTasks.rememberCompileCommands(message.getAsJsonObject("params")?.getAsJsonObject("settings"))
        toServer.write(message)
      }
      method != null && (method.startsWith("clion") || method == "clangd/inlayHints") && message.has("id") ->
        answer(message.get("id"), method, message.get("params")?.takeIf { it.isJsonObject }?.asJsonObject)
      method != null && method.startsWith("clion") -> {}
      else -> toServer.write(message)
    }
  }

  private fun fromServer(message: JsonObject) {
    val id = message.get("id")
    if (id != null && id == initializeId) rememberTokenTypes(message)
    if (id != null && !message.has("method") && id.isJsonPrimitive && id.asString.startsWith("clion-")) {
      val future = pending.remove(id.asString) ?: return
      if (message.has("error")) future.completeExceptionally(RuntimeException(message.get("error").toString()))
      else future.complete(message.get("result"))
      return
    }
    if (message.get("method")?.asString == "textDocument/publishDiagnostics") {
      val params = message.getAsJsonObject("params")
      toClient.write(notification("clion/publishDiagnostics", params))
      parseStarts.remove(params.get("uri").asString)?.let { recordTiming(params.get("uri").asString, "parse", it) }
      publishParseResults(params.get("uri").asString, params.get("version")?.asInt ?: 0)
      tellMemoryUsage()
      return
    }
    toClient.write(message)
  }

  /** Answers a request with what [compute] gives, or with its failure's message as the error. */
  private fun respond(id: JsonElement, compute: () -> JsonElement) {
    val response = JsonObject()
    response.addProperty("jsonrpc", "2.0")
    response.add("id", id)
    try {
      response.add("result", compute())
    }
    catch (e: Exception) {
      val error = JsonObject()
      error.addProperty("code", -32603)
      error.addProperty("message", e.message ?: e.toString())
      response.add("error", error)
    }
    toClient.write(response)
  }

  /** Keeps the text of each open document (the IDE sends whole texts). */
  private fun rememberText(params: JsonObject) {
    val document = params.getAsJsonObject("textDocument")
    val text = document.get("text")?.asString ?: params.getAsJsonArray("contentChanges")?.lastOrNull()?.asJsonObject?.get("text")?.asString ?: return
    texts[document.get("uri").asString] = text
  }

  /** A reparse is a change that changes nothing and wants the diagnostics. */
  private fun reparse(params: JsonObject) {
    val document = params.getAsJsonObject("textDocument")
    val uri = document.get("uri").asString
    val change = JsonObject()
    change.add("textDocument", document)
    change.add("contentChanges", JsonArray())
    change.addProperty("wantDiagnostics", params.get("wantDiagnostics")?.asString != "0")
    parseStarts[uri] = System.nanoTime()
    reparses[uri] = params
    if (opened.remove(uri) != document.get("version").asInt) toServer.write(notification("textDocument/didChange", change))
    // Clazy checks the file when the reparse names its checks
    params.getAsJsonObject("clazyOptions")?.get("checks")?.asString?.let { checks ->
      ClangTidyTasks.runClazy(uri, document.get("version").asInt, checks) { name, published -> toClient.write(notification(name, published)) }
    }
    // and clang-tidy when it gives clang-tidy configurations
    params.getAsJsonObject("clangTidyOptions")?.let { options ->
      ClangTidyTasks.runOnReparse(uri, document.get("version").asInt, options) { name, published -> toClient.write(notification(name, published)) }
    }
  }

  private fun dropRejectedFlags(settings: JsonObject?) {
    val changes = settings?.getAsJsonObject("compilationDatabaseChanges") ?: return
    for ((_, entry) in changes.entrySet()) {
      val command = entry.asJsonObject.getAsJsonArray("compilationCommand") ?: continue
      val kept = JsonArray()
      val args = command.map { it.asString }
      for ((i, arg) in args.withIndex()) {
        if (REJECTED_FLAGS.any { arg.startsWith(it) }) continue
        if (arg == "-Xclang" && i + 1 < args.size && REJECTED_FLAGS.any { args[i + 1].startsWith(it) }) continue
        kept.add(arg)
      }
      entry.asJsonObject.add("compilationCommand", kept)
    }
  }

  /** Publishes what the document's reparse asked for beside its diagnostics: the highlightings (unless it wanted no diagnostics), then
   *  the DFA input (if it gave DFA options). */
  private fun publishParseResults(uri: String, version: Int) {
    val reparse = reparses[uri] ?: return
    if (reparse.get("wantDiagnostics")?.asString == "0") return
    request("textDocument/semanticTokens/full", JsonObject().apply { add("textDocument", reparse.get("textDocument")) }).whenComplete { tokens, _ ->
      val highlightings = JsonObject()
      highlightings.addProperty("uri", uri)
      highlightings.addProperty("version", version)
      highlightings.add("highlightings", tokenRanges(tokens))
      toClient.write(notification("clion/publishHighlightings", highlightings))
      if (reparse.get("DFAOptions")?.isJsonObject == true) publishDFAInputTuples(uri, version)
    }
  }

  /** The ranges of stock clangd's semantic tokens (each on one line). */
  private fun tokenRanges(tokens: JsonElement?): JsonArray {
    val ranges = JsonArray()
    for ((line, start, length) in decodeTokens(tokens)) {
      fun position(character: Int) = JsonObject().apply { addProperty("line", line); addProperty("character", character) }
      ranges.add(JsonObject().apply { add("start", position(start)); add("end", position(start + length)) })
    }
    return ranges
  }

  private fun publishDFAInputTuples(uri: String, version: Int) {
    val recorded = File(URI.create(uri).path + ".dfa.json")
    val params = if (recorded.isFile) JsonParser.parseString(recorded.readText()).asJsonObject.getAsJsonObject("params")
                 else JsonObject().apply { add("tuples", JsonArray()) }
    params.addProperty("uri", uri)
    params.addProperty("version", version)
    toClient.write(notification("clion/publishDFAInputTuples", params))
  }

  /** Answers a vendor request from stock clangd's answer to the standard request doing its work. */
  private fun answer(id: JsonElement, method: String, params: JsonObject?) {
    when (method) {
      // completes in the text clangd was last sent (the document's, as the IDE keeps it in sync)
      "clion/completion" -> return forward(id, "textDocument/completion", completionRequest(params!!)) { packCompletion(it, params) }
      "clangd/inlayHints" -> return forward(id, method, params!!) { hints -> hints?.also { addTypeInfo(it) } }
      "clion/definition" -> return forward(id, "textDocument/definition", params!!) { symbols(it) }
      // the AST of the innermost node at the position, one node a line, its kind and detail marked with colours
      "clion/dumpAST" -> {
        val position = params!!.get("position")
        val range = JsonObject().apply { add("start", position); add("end", position) }
        return forward(id, "textDocument/ast", JsonObject().apply { add("textDocument", params.get("textDocument")); add("range", range) }) {
          it?.takeIf { ast -> ast.isJsonObject }?.let { ast -> JsonPrimitive(StringBuilder().also { text -> printAST(ast.asJsonObject, 0, text) }.toString()) }
        }
      }
      "clion/testRunLineMarkers" -> {
        val document = params!!.getAsJsonObject("textDocument")
        val frameworks = params.getAsJsonArray("frameworks").map { it.asString }
        return forward(id, "textDocument/ast", JsonObject().apply { add("textDocument", document) }) {
          testMarkers(it, texts[document.get("uri").asString] ?: "", frameworks)
        }
      }
      "clion/debugDumpMemoryStat" -> return forward(id, "\$/memoryUsage", JsonObject()) { memoryUsageInfo(it!!.asJsonObject) }
      "clion/dumpTokens" ->
        return forward(id, "textDocument/semanticTokens/full", JsonObject().apply { add("textDocument", params!!.get("textDocument")) }) { dumpTokens(it, params!!) }
      "clion/requestTimingsStat" -> return respond(id) { timingStats(params!!.get("uri").asString) }
      "clion/requestServerState" -> return respond(id) { JsonPrimitive(serverState()) }
      "clion/indexerCommand" -> return respond(id) { JsonPrimitive(indexerCommand(params!!.get("command").asString, params.get("argument")?.asString ?: "")) }
      "clion/setIndexerOpts" -> return respond(id) {
        params!!.entrySet().forEach { (name, value) -> indexerOptions[name] = value }
        JsonPrimitive(true)
      }
    }
    val response = JsonObject()
    response.addProperty("jsonrpc", "2.0")
    response.add("id", id)
    val error = JsonObject()
    error.addProperty("code", -32601)
    error.addProperty("message", "method not found: $method")
    response.add("error", error)
    toClient.write(response)
  }

  /** clangd's memory tree (`_total` bytes of each node) as the vendor's summary: the total and each top part's total. */
  private fun memoryUsageInfo(usage: JsonObject): JsonObject {
    val parts = JsonObject()
    for ((name, node) in usage.entrySet()) {
      if (!name.startsWith("_") && node.isJsonObject) parts.add(name, node.asJsonObject.get("_total"))
    }
    return JsonObject().apply {
      add("total", usage.get("_total"))
      add("parts", parts)
    }
  }

  /** Tells the IDE after a parse, as the vendor's clangd does (a telemetry event), the memory clangd uses in KB: all of it (its
   *  `$/memoryUsage` tree's total), its drafts (the documents' texts it was sent), those unlike their files on disk, and each
   *  file's (the tree's files under tuscheduler). */
  private fun tellMemoryUsage() {
    request("\$/memoryUsage", JsonObject()).thenAccept { usage ->
      val perFile = JsonObject()
      usage!!.asJsonObject.getAsJsonObject("clangd_server").getAsJsonObject("tuscheduler").entrySet()
        .forEach { (name, node) -> if (File(name).isAbsolute) perFile.addProperty(name, node.asJsonObject.get("_total").asLong / 1024) }
      fun kb(drafts: Collection<String>) = drafts.sumOf { it.toByteArray().size.toLong() } / 1024
      toClient.write(notification("telemetry/event", JsonObject().apply {
        addProperty("type", "memoryUsage")
        addProperty("workingSet", usage.asJsonObject.get("_total").asLong / 1024)
        addProperty("drafts", kb(texts.values))
        addProperty("unsaved", kb(texts.filter { (uri, text) -> File(URI.create(uri)).let { !it.isFile || it.readText() != text } }.values))
        add("perFile", perFile)
      }))
    }
  }

  /** Tells the IDE a preamble stock clangd's log line says it built, reused or failed to build (a telemetry event, as the vendor's
   *  clangd does; none of stock clangd's failures is the vendor's DidntHitTargetFile). */
  private fun tellPreamble(line: String) {
    val (event, file) = PREAMBLE_LINES.firstNotNullOfOrNull { (event, regex) -> regex.find(line)?.let { event to it.groupValues[1] } } ?: return
    toClient.write(notification("telemetry/event", JsonObject().apply {
      addProperty("type", "preamble")
      addProperty("file", file)
      addProperty("event", event)
      if (event == "failed") addProperty("error", "Other")
    }))
  }

  private fun printAST(node: JsonObject, depth: Int, text: StringBuilder) {
    text.append("  ".repeat(depth)).append("<color name=GREEN>").append(node.get("kind")?.asString).append("</color>")
    node.get("detail")?.asString?.let { text.append(" <color name=CYAN>").append(it).append("</color>") }
    text.append('\n')
    node.getAsJsonArray("children")?.forEach { printAST(it.asJsonObject, depth + 1, text) }
  }

  /** Answers [id] with stock clangd's answer to [method], made over by [convert]. */
  private fun forward(id: JsonElement, method: String, params: JsonElement, convert: (JsonElement?) -> JsonElement?) {
    val start = System.nanoTime()
    request(method, params).whenComplete { result, error ->
      params.takeIf { it.isJsonObject }?.asJsonObject?.getAsJsonObject("textDocument")?.get("uri")?.asString?.let { recordTiming(it, method, start) }
      respond(id) {
        if (error != null) throw error
        convert(result) ?: JsonNull.INSTANCE
      }
    }
  }

  /** The declarations stock clangd's locations point at, as symbols named by the text there (the open document's, else the file's). */
  private fun symbols(locations: JsonElement?): JsonArray {
    val symbols = JsonArray()
    val list = when {
      locations == null || locations.isJsonNull -> emptyList()
      locations.isJsonArray -> locations.asJsonArray.map { it.asJsonObject }
      else -> listOf(locations.asJsonObject)
    }
    for (location in list) {
      val uri = location.get("uri").asString
      val text = texts[uri] ?: File(URI.create(uri)).takeIf { it.isFile }?.readText() ?: continue
      val range = location.getAsJsonObject("range")
      val lines = text.split('\n')
      fun offset(position: JsonObject) = lines.take(position.get("line").asInt).sumOf { it.length + 1 } + position.get("character").asInt
      val symbol = JsonObject()
      symbol.addProperty("name", text.substring(offset(range.getAsJsonObject("start")), offset(range.getAsJsonObject("end")).coerceAtMost(text.length)))
      symbol.add("location", location)
      symbols.add(symbol)
    }
    return symbols
  }

  /** Gives each type hint (label ": T" or "-> T") the vendor's parts of its type: the type as one part. */
  private fun addTypeInfo(hints: JsonElement) {
    if (!hints.isJsonArray) return
    for (hint in hints.asJsonArray.map { it.asJsonObject }.filter { it.get("kind")?.asString == "type" }) {
      val fragment = JsonObject()
      fragment.addProperty("text", hint.get("label").asString.removePrefix(":").removePrefix("->").trim())
      val info = JsonObject()
      info.add("hintFragments", JsonArray().apply { add(fragment) })
      hint.add("typeInfo", info)
    }
  }

  /** The Google tests of the file's AST (at its top level or in namespaces): each TEST(Suite, Name) is a class Suite_Name_Test
   *  whose TestBody is defined where the macro stands (its line; the column where the line's text starts). Other
   *  frameworks' tests are not told apart. */
  private fun testMarkers(ast: JsonElement?, text: String, frameworks: List<String>): JsonArray {
    val markers = JsonArray()
    if ("google" !in frameworks || ast == null || !ast.isJsonObject) return markers
    val lines = text.split('\n')
    fun declarations(node: JsonObject): List<JsonObject> = node.getAsJsonArray("children")?.map { it.asJsonObject }.orEmpty()
      .flatMap { if (it.get("kind")?.asString == "Namespace") declarations(it) else listOf(it) }
    for (decl in declarations(ast.asJsonObject)) {
      if (decl.get("kind")?.asString != "CXXMethod" || decl.get("detail")?.asString != "TestBody") continue
      val className = decl.getAsJsonArray("children")?.map { it.asJsonObject }?.firstOrNull { it.get("kind")?.asString == "TypeSpec" }
        ?.getAsJsonArray("children")?.firstOrNull()?.asJsonObject?.get("detail")?.asString ?: continue
      val names = Regex("([A-Za-z0-9]+)_(\\w+)_Test").matchEntire(className) ?: continue
      val body = decl.getAsJsonArray("children").map { it.asJsonObject }.firstOrNull { it.get("kind")?.asString == "Compound" } ?: continue
      val start = body.getAsJsonObject("range").getAsJsonObject("start")
      // the TEST's own line: where the text before the body's `{` ends (the `{` may stand on a line of its own)
      val line = text.substring(0, lines.take(start.get("line").asInt).sumOf { it.length + 1 } + start.get("character").asInt).trimEnd().count { it == '\n' }
      val marker = JsonObject()
      marker.addProperty("testFrameworkName", "google")
      marker.addProperty("suiteName", names.groupValues[1])
      marker.addProperty("testName", names.groupValues[2])
      marker.addProperty("lineNumber", line)
      marker.addProperty("columnNumber", lines.getOrElse(line) { "" }.indexOfFirst { !it.isWhitespace() }.coerceAtLeast(0))
      markers.add(marker)
    }
    return markers
  }

  private fun completionRequest(params: JsonObject): JsonObject {
    val request = JsonObject()
    for (key in listOf("textDocument", "position", "context")) request.add(key, params.get(key))
    return request
  }

  /** Packs each item's fields into its label, as the vendor's clangd does: signature, kind, detail, filter text, sort text,
   *  flags, snippet flags, file and offset it comes from (unknown to stock clangd: 0 and ""), inserted text and its range, then
   *  text and range of each additional edit. */
  private fun packCompletion(result: JsonElement?, params: JsonObject): JsonElement {
    val list = if (result != null && result.isJsonObject) result.asJsonObject
               else JsonObject().apply { addProperty("isIncomplete", false); add("items", result?.takeIf { it.isJsonArray } ?: JsonArray()) }
    list.addProperty("isIncomplete", false) // whole, asked with --limit-results=0: the IDE is not to ask again
    for (element in list.getAsJsonArray("items")) {
      val item = element.asJsonObject
      val label = item.get("label").asString.trim().trimStart('\u2022').trim()
      val filterText = item.get("filterText")?.asString ?: label
      val edit = item.getAsJsonObject("textEdit")
      val fields = mutableListOf(label.removePrefix(filterText), (item.get("kind")?.asInt ?: 1).toString(), item.get("detail")?.asString ?: "",
                                 filterText, item.get("sortText")?.asString ?: "", "0", "0", "", "0",
                                 edit?.get("newText")?.asString ?: item.get("insertText")?.asString ?: filterText)
      fields += rangeFields(edit?.getAsJsonObject("range"), params.getAsJsonObject("position"))
      item.getAsJsonArray("additionalTextEdits")?.forEach {
        fields += it.asJsonObject.get("newText").asString
        fields += rangeFields(it.asJsonObject.getAsJsonObject("range"), params.getAsJsonObject("position"))
      }
      item.addProperty("label", fields.joinToString(COMPLETION_SEPARATOR))
    }
    return list
  }

  private fun rangeFields(range: JsonObject?, at: JsonObject): List<String> {
    val start = range?.getAsJsonObject("start") ?: at
    val end = range?.getAsJsonObject("end") ?: at
    return listOf(start, end).flatMap { listOf(it.get("line").asString, it.get("character").asString) }
  }

  private fun rememberInitialize(message: JsonObject) {
    initializeId = message.get("id")
    rootPath = message.getAsJsonObject("params")?.get("rootUri")?.takeIf { it.isJsonPrimitive }?.let { URI.create(it.asString).path }
  }

  private fun rememberTokenTypes(response: JsonObject) {
    val legend = response.getAsJsonObject("result")?.getAsJsonObject("capabilities")?.getAsJsonObject("semanticTokensProvider")?.getAsJsonObject("legend")
    legend?.getAsJsonArray("tokenTypes")?.let { types -> tokenTypes = types.map { it.asString } }
  }

  /** The document's tokens as stock clangd's semantic tokens give them, one a line: line and column, kind and text; the one at the
   *  position is marked with `>`. */
  private fun dumpTokens(tokens: JsonElement?, params: JsonObject): JsonElement {
    val lines = (texts[params.getAsJsonObject("textDocument").get("uri").asString] ?: "").split('\n')
    val position = params.getAsJsonObject("position")
    val dump = StringBuilder()
    for ((line, start, length, type) in decodeTokens(tokens)) {
      val end = start + length
      val text = lines.getOrElse(line) { "" }
      val atPosition = position.get("line").asInt == line && position.get("character").asInt in start..end
      dump.append(if (atPosition) "> " else "  ").append(line + 1).append(':').append(start + 1).append(' ')
        .append(tokenTypes.getOrElse(type) { type.toString() }).append(' ')
        .append(text.substring(start.coerceAtMost(text.length), end.coerceAtMost(text.length))).append('\n')
    }
    return JsonPrimitive(dump.toString())
  }

  /** Stock clangd's semantic tokens, decoded: the line, start column, length and kind of each. */
  private fun decodeTokens(tokens: JsonElement?): List<IntArray> {
    val data = tokens?.takeIf { it.isJsonObject }?.asJsonObject?.getAsJsonArray("data")?.map { it.asInt } ?: emptyList()
    var line = 0
    var start = 0
    return (data.indices step 5).map { i ->
      if (data[i] > 0) start = 0
      line += data[i]
      start += data[i + 1]
      intArrayOf(line, start, data[i + 2], data[i + 3])
    }
  }

  private class ActionTiming(var lastMs: Long = 0, var totalMs: Long = 0, var counter: Int = 0)

  private fun recordTiming(uri: String, action: String, startNanos: Long) {
    val ms = (System.nanoTime() - startNanos) / 1_000_000
    val timing = timings.computeIfAbsent(uri) { ConcurrentHashMap() }.computeIfAbsent(action) { ActionTiming() }
    synchronized(timing) {
      timing.lastMs = ms
      timing.totalMs += ms
      timing.counter++
    }
  }

  /** The time each action on the document took: its parses, and the requests on it the stand-in sent to stock clangd. */
  private fun timingStats(uri: String): JsonObject {
    val actions = JsonObject()
    timings[uri]?.forEach { (name, timing) ->
      synchronized(timing) {
        actions.add(name, JsonObject().apply {
          addProperty("name", name)
          addProperty("lastTimeMs", timing.lastMs)
          addProperty("totalTimeMs", timing.totalMs)
          addProperty("counter", timing.counter)
        })
      }
    }
    return JsonObject().apply {
      addProperty("fileName", URI.create(uri).path)
      add("actions", actions)
    }
  }

  /** What the stand-in holds: the indexer's state as the IDE set it, the documents it was sent, the parses and requests pending. */
  private fun serverState(): String = buildString {
    append("paused: ").append(paused).append('\n')
    append("indexer options: ").append(JsonObject().also { options -> indexerOptions.forEach { (name, value) -> options.add(name, value) } }).append('\n')
    append("documents: ").append(texts.size).append('\n')
    texts.keys.sorted().forEach { append("  ").append(it).append('\n') }
    append("parses pending: ").append(parseStarts.keys.sorted()).append('\n')
    append("requests pending at clangd: ").append(pending.size).append('\n')
  }

  /** Pause and resume, and the set* options, are kept (shown in the server state); clearCaches deletes stock clangd's background
   *  index of the project. What stock clangd can't be made to do (cancel, rebuild, reindex, other commands) answers false. */
  private fun indexerCommand(command: String, argument: String): Boolean {
    when {
      // Only the flag changes: nothing reaches stock clangd, so its background index keeps running
      // while the IDE believes it paused.
      command == "pause" || command == "resume" -> paused = command == "pause"
      command.startsWith("set") && command.length > 3 -> indexerOptions[command.substring(3).replaceFirstChar { it.lowercase() }] = JsonPrimitive(argument)
      command == "clearCaches" -> return rootPath?.let { File(it, ".cache/clangd/index").deleteRecursively() } ?: false
      else -> return false
    }
    return true
  }

  /** Sends a request of our own to stock clangd. */
  private fun request(method: String, params: JsonElement?): CompletableFuture<JsonElement?> {
    val id = "clion-" + nextId.incrementAndGet()
    val future = CompletableFuture<JsonElement?>()
    pending[id] = future
    val message = notification(method, params)
    message.addProperty("id", id)
    toServer.write(message)
    return future
  }

  private fun notification(method: String, params: JsonElement?): JsonObject {
    val message = JsonObject()
    message.addProperty("jsonrpc", "2.0")
    message.addProperty("method", method)
    if (params != null) message.add("params", params)
    return message
  }

  private fun readMessage(input: InputStream): JsonObject? {
    var length = -1
    while (true) {
      val line = readLine(input) ?: return null
      if (line.isEmpty()) break
      if (line.startsWith("Content-Length:", ignoreCase = true)) length = line.substringAfter(':').trim().toInt()
    }
    val body = input.readNBytes(length)
    if (body.size < length) return null
    return JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject
  }

  private fun readLine(input: InputStream): String? {
    val line = StringBuilder()
    while (true) {
      val c = input.read()
      if (c < 0) return null
      if (c == '\n'.code) return line.toString().trimEnd('\r')
      line.append(c.toChar())
    }
  }

  private class MessageStream(private val output: OutputStream) {
    @Synchronized
    fun write(message: JsonObject) {
      val body = message.toString().toByteArray(Charsets.UTF_8)
      output.write("Content-Length: ${body.size}\r\n\r\n".toByteArray(Charsets.US_ASCII))
      output.write(body)
      output.flush()
    }
  }
}
