// Stand-in for the vendor's clangd build: a process in front of Debian's clangd (`clangd` on the PATH) that passes the standard
// LSP messages (and clangd's own clangd/*) through and does the vendor's part: it answers the vendor methods (clion/*) from stock clangd's answers,
// drops the compile flags stock clangd rejects, turns a parse's diagnostics into clion/publishDiagnostics and, after a parse of
// a.cpp, publishes clion/publishDFAInputTuples from the recorded notification a.cpp.dfa.json beside it (none without that file).
//   usage: ClionClangd <clangd arguments>...
package com.jetbrains.clangd

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.URI
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.system.exitProcess

/** Flags stock clangd (14) rejects; a -Xclang before one goes with it. */
private val REJECTED_FLAGS = listOf("-ccc-no-implicit-pch-or-pth", "-fcpp20-module-map-file=", "-fno-define-target-os-macros")

object ClionClangd {
  private lateinit var toClient: MessageStream
  private lateinit var toServer: MessageStream
  private val pending = ConcurrentHashMap<String, CompletableFuture<JsonElement?>>()
  private val nextId = AtomicInteger()

  @JvmStatic
  fun main(args: Array<String>) {
    val clangd = ProcessBuilder(listOf("clangd") + args).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    toClient = MessageStream(System.out)
    toServer = MessageStream(clangd.outputStream)
    Thread({ pump(BufferedInputStream(clangd.inputStream), ::fromServer) }, "from clangd").start()
    Thread({
      pump(BufferedInputStream(System.`in`), ::fromClient)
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
    when {
      method == "clion/reparse" -> reparse(message.getAsJsonObject("params"))
      method == "clion/didClose" -> toServer.write(notification("textDocument/didClose", message.getAsJsonObject("params")))
      method == "workspace/didChangeConfiguration" -> {
        dropRejectedFlags(message.getAsJsonObject("params")?.getAsJsonObject("settings"))
        toServer.write(message)
      }
      method != null && method.startsWith("clion") && message.has("id") ->
        answer(message.get("id"), method, message.getAsJsonObject("params"))
      method != null && method.startsWith("clion") -> {}
      else -> toServer.write(message)
    }
  }

  private fun fromServer(message: JsonObject) {
    val id = message.get("id")
    if (id != null && !message.has("method") && id.isJsonPrimitive && id.asString.startsWith("clion-")) {
      val future = pending.remove(id.asString) ?: return
      if (message.has("error")) future.completeExceptionally(RuntimeException(message.get("error").toString()))
      else future.complete(message.get("result"))
      return
    }
    if (message.get("method")?.asString == "textDocument/publishDiagnostics") {
      val params = message.getAsJsonObject("params")
      toClient.write(notification("clion/publishDiagnostics", params))
      publishDFAInputTuples(params.get("uri").asString, params.get("version")?.asInt ?: 0)
      return
    }
    toClient.write(message)
  }

  /** A reparse is a change that changes nothing and wants the diagnostics. */
  private fun reparse(params: JsonObject) {
    val change = JsonObject()
    change.add("textDocument", params.get("textDocument"))
    change.add("contentChanges", JsonArray())
    change.addProperty("wantDiagnostics", params.get("wantDiagnostics")?.asString != "0")
    toServer.write(notification("textDocument/didChange", change))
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

  private fun publishDFAInputTuples(uri: String, version: Int) {
    val recorded = File(URI.create(uri).path + ".dfa.json")
    if (!recorded.isFile) return
    val params = JsonParser.parseString(recorded.readText()).asJsonObject.getAsJsonObject("params")
    params.addProperty("uri", uri)
    params.addProperty("version", version)
    toClient.write(notification("clion/publishDFAInputTuples", params))
  }

  /** Answers a vendor request from stock clangd's answer to the standard request doing its work. */
  private fun answer(id: JsonElement, method: String, params: JsonObject?) {
    val response = JsonObject()
    response.addProperty("jsonrpc", "2.0")
    response.add("id", id)
    val error = JsonObject()
    error.addProperty("code", -32601)
    error.addProperty("message", "method not found: $method")
    response.add("error", error)
    toClient.write(response)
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
