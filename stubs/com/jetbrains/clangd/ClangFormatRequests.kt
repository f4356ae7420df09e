// Stand-in for the vendor clangd's ClangFormat requests, done by Debian's clang-format 14: clion/clangFormatConfiguration
// answers the effective configuration of a file (after a "# ClangFormatConfigureSource: 'clang-format-file://<path>'" line
// naming the .clang-format it comes from), clion/rangeFormatting the edits (LSP TextEdits) that format a range of an open
// document in the given style. Stock clang-format has no KeepLineBreaksForNonEmptyLines, so that key is dropped from a style.
package com.jetbrains.clangd

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import org.w3c.dom.Element
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.net.URI
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory

object ClangFormatRequests {
  fun answer(method: String, params: JsonObject, texts: Map<String, String>): JsonElement {
    val uri = params.getAsJsonObject("textDocument").get("uri").asString
    val path = URI.create(uri).path
    return if (method == "clion/clangFormatConfiguration") JsonPrimitive(configuration(path))
    else format(path, texts[uri] ?: File(path).readText(), params)
  }

  private fun configuration(path: String): String {
    val source = generateSequence(File(path).absoluteFile.parentFile) { it.parentFile }
      .flatMap { sequenceOf(File(it, ".clang-format"), File(it, "_clang-format")) }.firstOrNull { it.isFile }
    val config = run(listOf("clang-format", "--dump-config", "--assume-filename=$path"), "")
    return (source?.let { "# ClangFormatConfigureSource: 'clang-format-file://${it.canonicalPath}'\n" } ?: "") + config
  }

  private fun format(path: String, text: String, params: JsonObject): JsonArray {
    val range = params.getAsJsonObject("range")
    val start = offset(text, range.getAsJsonObject("start"))
    val end = offset(text, range.getAsJsonObject("end"))
    val bytes = text.toByteArray()
    val byteOffset = text.substring(0, start).toByteArray().size
    val byteLength = text.substring(start, end).toByteArray().size
    val xml = run(listOf("clang-format", "--style=${flowStyle(params.get("style").asString)}", "--offset=$byteOffset", "--length=$byteLength",
                         "--output-replacements-xml", "--assume-filename=$path"), text)
    val replacements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.byteInputStream()).getElementsByTagName("replacement")
    val edits = JsonArray()
    for (i in 0 until replacements.length) {
      val replacement = replacements.item(i) as Element
      val from = replacement.getAttribute("offset").toInt()
      val to = from + replacement.getAttribute("length").toInt()
      val edit = JsonObject()
      val editRange = JsonObject()
      editRange.add("start", position(text, String(bytes, 0, from).length))
      editRange.add("end", position(text, String(bytes, 0, to).length))
      edit.add("range", editRange)
      edit.addProperty("newText", replacement.textContent)
      edits.add(edit)
    }
    return edits
  }

  /** The style as one line of YAML flow ("{key: value, ...}"), as clang-format's --style takes it. */
  private fun flowStyle(style: String): String {
    val options = (Yaml().load<Any?>(style) as? Map<*, *>).orEmpty().filterKeys { it != "KeepLineBreaksForNonEmptyLines" }
    return Yaml(DumperOptions().apply {
      defaultFlowStyle = DumperOptions.FlowStyle.FLOW
      width = Int.MAX_VALUE
    }).dump(options).trim()
  }

  private fun offset(text: String, position: JsonObject): Int {
    var lineStart = 0
    repeat(position.get("line").asInt) { lineStart = text.indexOf('\n', lineStart) + 1 }
    return minOf(lineStart + position.get("character").asInt, text.length)
  }

  private fun position(text: String, offset: Int): JsonObject {
    val line = text.substring(0, offset).count { it == '\n' }
    val position = JsonObject()
    position.addProperty("line", line)
    position.addProperty("character", offset - (text.lastIndexOf('\n', offset - 1) + 1))
    return position
  }

  private fun run(command: List<String>, input: String): String {
    val process = ProcessBuilder(command).start()
    process.outputStream.use { it.write(input.toByteArray()) }
    val output = process.inputStream.bufferedReader().readText()
    val errors = process.errorStream.bufferedReader().readText()
    process.waitFor(60, TimeUnit.SECONDS)
    if (process.exitValue() != 0) throw IllegalStateException(readingError(errors) ?: errors.trim().ifEmpty { "${command[0]} failed" })
    return output
  }

  /** clang-format's complaint about a configuration file ("<file>:<line>:<column>: error: <message>", the line and a caret under
   *  it, "Error reading <file>: ...") in the vendor's one line: "Error reading <file>:<line>:<column>: <message>". */
  private fun readingError(errors: String): String? {
    val (file, line, column, message) = Regex("(?s)^(.+?):(\\d+):(\\d+): error: ([^\n]*)\n.*^Error reading \\1:", RegexOption.MULTILINE)
      .find(errors)?.destructured ?: return null
    return "Error reading $file:$line:$column: $message"
  }
}
