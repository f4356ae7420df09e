// Stand-in for the C++ front end's parser and resolver: the names a C/C++ file uses and the variables they name, with their types,
// and the functions and variables it declares, as
// clang's syntax tree (`clang -fsyntax-only -Xclang -ast-dump=json`) gives them; none if clang can't be run.
package com.jetbrains.cidr.lang.psi.impl

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCPointerType
import com.jetbrains.cidr.lang.types.OCRealType
import com.jetbrains.cidr.lang.types.OCType

class OCClangAst(file: VirtualFile) {
  /** The functions and variables declared in the file, by their name's range: name and whether it is a function. */
  val declarations: MutableMap<TextRange, Pair<String, Boolean>> = HashMap()


  /** The name and type of the variable each name used refers to, by the name's range. */
  val references: Map<TextRange, Pair<String, OCType>> = HashMap<TextRange, Pair<String, OCType>>().also { references ->
    val language = if (file.name.endsWith(".c")) "c" else "c++"
    val json = try {
      val process = ProcessBuilder("clang", "-fsyntax-only", "-Xclang", "-ast-dump=json", "-x", language, file.path).redirectError(ProcessBuilder.Redirect.DISCARD).start()
      process.inputStream.bufferedReader().readText().also { process.waitFor() }
    }
    catch (e: java.io.IOException) {
      return@also
    }
    if (json.isBlank()) return@also
    fun walk(node: JsonObject) {
      val decl = node.getAsJsonObject("referencedDecl")
      if (node["kind"]?.asString == "DeclRefExpr" && decl != null && decl["kind"]?.asString in setOf("VarDecl", "ParmVarDecl")) {
        val begin = node.getAsJsonObject("range")?.getAsJsonObject("begin")
        val offset = begin?.get("offset")?.asInt
        if (offset != null && begin.get("includedFrom") == null) {
          references[TextRange(offset, offset + begin["tokLen"].asInt)] = decl["name"].asString to type(decl.getAsJsonObject("type")["qualType"].asString)
        }
      }
      val loc = node.getAsJsonObject("loc")
      if (node["kind"]?.asString in setOf("FunctionDecl", "VarDecl") && node["name"] != null && loc?.get("offset") != null && loc.get("includedFrom") == null) {
        val offset = loc["offset"].asInt
        declarations[TextRange(offset, offset + loc["tokLen"].asInt)] = node["name"].asString to (node["kind"].asString == "FunctionDecl")
      }
      node.getAsJsonArray("inner")?.forEach { walk(it.asJsonObject) }
    }
    walk(JsonParser.parseString(json).asJsonObject)
  }

  private fun type(name: String): OCType = when {
    name.endsWith("*") -> OCPointerType(type(name.removeSuffix("*").trim()))
    name == "bool" || name == "_Bool" -> OCIntType.BOOL
    name == "char" -> OCIntType.CHAR
    name in setOf("float") -> OCRealType.FLOAT
    name in setOf("double", "long double") -> OCRealType.DOUBLE
    name.removePrefix("const ").split(' ').all { it in setOf("int", "short", "long", "unsigned", "signed") } -> OCIntType.INT
    else -> OCType()
  }
}
