// Stand-in for the C++ front end's parser and resolver: the names a C/C++ file uses and the variables they name, with their types,
// and the functions, methods, variables, parameters, fields, classes, structs, unions, typedefs, type aliases, enums and enum
// constants it declares, as clang's syntax tree (`clang -fsyntax-only -Xclang -ast-dump=json` with the file's compile command) gives
// them; none if clang can't be run.
package com.jetbrains.cidr.lang.psi.impl

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCPointerType
import com.jetbrains.cidr.lang.types.OCRealType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.workspace.OCWorkspace

class OCClangAst(project: Project, file: VirtualFile) {
  /** The symbols declared in the file, by their name's range, each with its owner (the class of a member) and its place. */
  val declarations: MutableMap<TextRange, OCSymbolWithQualifiedName> = HashMap()


  /** The name and type of the variable each name used refers to, by the name's range. */
  val references: Map<TextRange, Pair<String, OCType>> = HashMap<TextRange, Pair<String, OCType>>().also { references ->
    val language = if (file.name.endsWith(".c")) "c" else "c++"
    val settings = OCWorkspace.getInstance(project).getConfigurationsForFile(file).firstOrNull()
      ?.getCompilerSettings(OCLanguageKind.fromFileName(file.name), file)
    val switches = settings?.compilerSwitches?.getList(CidrCompilerSwitches.Format.RAW).orEmpty()
    val json = try {
      val process = ProcessBuilder(listOf("clang", "-fsyntax-only", "-Xclang", "-ast-dump=json", "-x", language) + switches + file.path)
        .directory(settings?.compilerWorkingDir).redirectError(ProcessBuilder.Redirect.DISCARD).start()
      process.inputStream.bufferedReader().readText().also { process.waitFor() }
    }
    catch (e: java.io.IOException) {
      return@also
    }
    if (json.isBlank()) return@also
    val classes = HashMap<String, OCStructSymbol>()
    // [owner]: the class the node is in (else the one it names as its context); [inFunction]: whether it is in a function's body
    fun walk(node: JsonObject, owner: OCStructSymbol?, inFunction: Boolean) {
      val decl = node.getAsJsonObject("referencedDecl")
      if (node["kind"]?.asString == "DeclRefExpr" && decl != null && decl["kind"]?.asString in setOf("VarDecl", "ParmVarDecl")) {
        val begin = node.getAsJsonObject("range")?.getAsJsonObject("begin")
        val offset = begin?.get("offset")?.asInt
        if (offset != null && begin.get("includedFrom") == null) {
          references[TextRange(offset, offset + begin["tokLen"].asInt)] = decl["name"].asString to type(decl.getAsJsonObject("type")["qualType"].asString)
        }
      }
      val loc = node.getAsJsonObject("loc")
      val symbol = if (node["name"] == null || node["isImplicit"]?.asBoolean == true) null
                   else declared(node, owner ?: node["parentDeclContextId"]?.let { classes[it.asString] }, inFunction)
      if (symbol != null && loc?.get("offset") != null && loc.get("includedFrom") == null) {
        val offset = loc["offset"].asInt
        symbol.containingFile = file
        symbol.offset = offset
        declarations[TextRange(offset, offset + loc["tokLen"].asInt)] = symbol
      }
      if (symbol is OCStructSymbol) classes[node["id"].asString] = symbol
      node.getAsJsonArray("inner")?.forEach {
        walk(it.asJsonObject, symbol as? OCStructSymbol ?: owner.takeIf { symbol !is OCFunctionSymbol }, inFunction || symbol is OCFunctionSymbol)
      }
    }
    walk(JsonParser.parseString(json).asJsonObject, null, false)
  }

  /** The symbol a declaration of clang's syntax tree declares, null for other nodes. */
  private fun declared(node: JsonObject, owner: OCStructSymbol?, inFunction: Boolean): OCSymbolWithQualifiedName? {
    val name = node["name"].asString
    val type = node.getAsJsonObject("type")?.get("qualType")?.asString?.let { type(it) } ?: OCType()
    return when (node["kind"].asString) {
      "FunctionDecl", "CXXMethodDecl", "CXXConstructorDecl", "CXXDestructorDecl", "CXXConversionDecl" -> OCFunctionSymbol(name, owner)
      "VarDecl" -> OCDeclaratorSymbol(name, owner, type = type, declaredKind = if (inFunction) OCSymbolKind.LOCAL_VARIABLE else null)
      "ParmVarDecl" -> OCDeclaratorSymbol(name, null, type = type, declaredKind = OCSymbolKind.PARAMETER)
      "FieldDecl" -> OCDeclaratorSymbol(name, owner, type = type)
      "EnumConstantDecl" -> OCDeclaratorSymbol(name, null, type = type, declaredKind = OCSymbolKind.ENUM_CONST)
      "TypedefDecl", "TypeAliasDecl" -> OCDeclaratorSymbol(name, owner, type = type, declaredKind = OCSymbolKind.TYPEDEF)
      "EnumDecl" -> OCDeclaratorSymbol(name, owner, type = type, declaredKind = OCSymbolKind.ENUM)
      "CXXRecordDecl", "RecordDecl" -> OCStructSymbol(name, node["tagUsed"]?.asString == "struct", owner)
      else -> null
    }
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
