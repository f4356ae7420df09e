/*
 * Reads module map text into a tree of module symbols by recursive descent. The constructor
 * tokenizes the whole text once. After that, build, module, member, header, wildcardId and
 * inferredModules share the position cursor, each consuming the tokens of its own construct.
 * Top-level modules gather in modules, and submodules go into their parent's subModules. A syntax
 * error throws IllegalArgumentException, which the companion build logs with the file name before
 * answering with an empty map.
 */
package com.jetbrains.cidr.lang.modulemap.symbols

import com.jetbrains.cidr.lang.modulemap.ModuleMapLog
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapPathResolver
import com.jetbrains.cidr.lang.modulemap.symbols.impl.ModuleMapGlobalSignature
import com.jetbrains.cidr.lang.modulemap.symbols.impl.ModuleMapImpl
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

/**
 * Builds the modules of a module map from its text, in the language of Clang's module.modulemap files:
 * `[explicit] [framework] module Name [attributes] { members }` with the members `header`, `private`/`textual`/`exclude header`,
 * `umbrella header`, `umbrella "dir"`, submodules, `module * { export * }`, `export`, `export_as`, `use`, `link`, `requires`,
 * `config_macros` and `conflict`; and `extern module Name "path"`. Requirements are not checked: every module counts.
 */
class ModuleMapSymbolBuilder private constructor(text: String, private val pathResolver: ModuleMapPathResolver) {
  /**
   * Group 1 holds a quoted string's text without its quotes, backslashes kept as written, and it
   * becomes a string token. Of the other matches, blanks and anything starting with "/" (line and
   * block comments) are dropped, except a lone "/". So `header "a.h" // x` yields the word header
   * and the string a.h.
   */
  private val tokens = TOKEN.findAll(text).mapNotNull { match ->
    match.groups[1]?.let { Token(it.value, true) } ?: match.value.takeIf { it.isNotBlank() && !it.startsWith("/") || it == "/" }?.let { Token(it, false) }
  }.toList()
  private var position = 0
  private val modules = ArrayList<ModuleMapModuleSymbol>()

  private class Token(val text: String, val isString: Boolean)

  /**
   * Null both past the end and on a string token, so a quoted "header" never reads as the keyword.
   */
  private fun peek(offset: Int = 0): String? = tokens.getOrNull(position + offset)?.takeIf { !it.isString }?.text

  /**
   * Takes any token, string or not; running out here ends a truncated map with an error.
   */
  private fun next(): Token = tokens.getOrNull(position++) ?: throw IllegalArgumentException("unexpected end of module map")

  private fun expect(text: String) {
    val token = next()
    if (token.isString || token.text != text) throw IllegalArgumentException("expected '$text', found '${token.text}'")
  }

  private fun string(): String = next().also { if (!it.isString) throw IllegalArgumentException("expected a string, found '${it.text}'") }.text

  private fun skipIf(text: String): Boolean = (peek() == text).also { if (it) position++ }

  private fun build(): ModuleMap {
    while (position < tokens.size) {
      if (skipIf("extern")) {
        expect("module")
        moduleId()
        string()
      }
      else {
        module(null)
      }
    }
    return ModuleMapImpl(modules, ModuleMapGlobalSignature)
  }

  private fun moduleId(): List<String> {
    val parts = mutableListOf(next().text)
    while (skipIf(".")) parts.add(next().text)
    return parts
  }

  private fun attributes() {
    while (skipIf("[")) {
      next()
      expect("]")
    }
  }

  private fun module(parent: ModuleMapModuleSymbol?) {
    val explicit = skipIf("explicit")
    val framework = skipIf("framework")
    expect("module")
    if (skipIf("*")) return inferredModules(parent ?: throw IllegalArgumentException("'module *' outside a module"), explicit)
    val id = moduleId()
    // `module A.B` at the top extends the submodules of A
    var owner = parent
    // All parts but the last pick the owner. At top level, `module A.B.C` finds the first top
    // module named A, then its submodule B, and makes C under B.
    for (part in id.dropLast(1)) {
      owner = (if (owner == null) modules.firstOrNull { it.name == part } else owner.subModules[part])
              ?: throw IllegalArgumentException("no module '$part' to extend")
    }
    val module = ModuleMapModuleSymbol(id.last(), owner, pathResolver, explicit, framework)
    // A repeated top-level name is added to the list again, while a submodule takes the place of
    // an earlier one of the same name.
    if (owner == null) modules.add(module) else owner.subModules[module.name] = module
    attributes()
    expect("{")
    while (!skipIf("}")) member(module)
  }

  private fun member(module: ModuleMapModuleSymbol) {
    when (peek()) {
      "explicit", "framework", "module" -> module(module)
      "requires" -> {
        next()
        do {
          skipIf("!")
          next()
        } while (skipIf(","))
      }
      "umbrella" -> {
        next()
        // inferredModules reads umbrellaDir when it meets `module *`, so an umbrella folder
        // declared after that is not seen.
        if (skipIf("header")) module.umbrellaHeader = header() else module.umbrellaDir = string()
      }
      "exclude" -> {
        next()
        expect("header")
        header()
      }
      "private", "textual", "header" -> {
        // Skips qualifiers such as private or textual up to the header keyword, so private and
        // textual headers join headers too.
        while (peek() != "header") next()
        next()
        module.headers.add(header())
      }
      "export" -> {
        next()
        module.exportModules.add(wildcardId())
      }
      "export_as", "use" -> {
        next()
        moduleId()
      }
      "link" -> {
        next()
        skipIf("framework")
        string()
      }
      "config_macros" -> {
        next()
        attributes()
        if (peek() != "}" && peek() != null) {
          do next() while (skipIf(","))
        }
      }
      "conflict" -> {
        next()
        moduleId()
        expect(",")
        string()
      }
      else -> throw IllegalArgumentException("unexpected '${next().text}' in module ${module.qualifiedName}")
    }
  }

  /** A header's path; its attributes (`{ size 123 mtime 456 }`) are skipped. */
  private fun header(): String {
    val path = string()
    if (skipIf("{")) {
      while (!skipIf("}")) next()
    }
    return path
  }

  private fun wildcardId(): String {
    val parts = mutableListOf(next().text)
    // Stops after a "*", so `export Foo.*` gives "Foo.*" and `export *` gives "*".
    while (parts.last() != "*" && skipIf(".")) parts.add(next().text)
    return parts.joinToString(".")
  }

  /** `module * { export * }`: a module for each header of the parent's umbrella folder, named after the header. */
  private fun inferredModules(parent: ModuleMapModuleSymbol, explicit: Boolean) {
    attributes()
    expect("{")
    val exports = mutableListOf<String>()
    while (!skipIf("}")) {
      expect("export")
      exports.add(wildcardId())
    }
    // Without an umbrella folder the braces are still consumed but no modules are made; a folder
    // that doesn't resolve gives none either.
    val dir = parent.umbrellaDir ?: return
    val headers = pathResolver.resolveDir(dir)?.children?.filter { !it.isDirectory && it.name.substringAfterLast('.') in HEADER_EXTENSIONS }
    for (header in headers.orEmpty()) {
      // A header Foo.h in folder dir gives submodule Foo, with header dir/Foo.h and the wildcard's
      // exports.
      val module = ModuleMapModuleSymbol(header.name.substringBeforeLast('.'), parent, pathResolver, explicit, isInferred = true)
      module.headers.add("$dir/${header.name}")
      module.exportModules.addAll(exports)
      // A submodule declared by name earlier keeps its place over an inferred one.
      parent.subModules.putIfAbsent(module.name, module)
    }
  }

  companion object {
    private val TOKEN = Regex("\"((?:[^\"\\\\]|\\\\.)*)\"|//[^\n]*|/\\*.*?\\*/|[A-Za-z_][A-Za-z0-9_]*|\\d+|\\s+|.", RegexOption.DOT_MATCHES_ALL)
    private val HEADER_EXTENSIONS = setOf("h", "hh", "hpp", "hxx", "h++", "inc", "def", "")

    /** The modules declared by a module map's [text]; none if it doesn't parse. */
    @JvmStatic
    fun build(text: String, pathResolver: ModuleMapPathResolver, fileName: String): ModuleMap =
      try {
        ModuleMapSymbolBuilder(text, pathResolver).build()
      }
      catch (e: IllegalArgumentException) {
        ModuleMapLog.LOG.warn("$fileName: ${e.message}")
        // Modules parsed before the error are dropped with the builder.
        ModuleMapImpl(ArrayList(), ModuleMapGlobalSignature)
      }

    /** The inclusion context the headers of a module are read in, to find what they import. */
    @JvmStatic
    fun createSignatureContext(configuration: OCResolveConfiguration): OCInclusionContext? = OCInclusionContext(configuration)
  }
}
