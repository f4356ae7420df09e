package com.intellij.cidr.translateCode

import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.OCCompilerSettings
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Assembly by the system's compiler (clang, else gcc) with debug line info: the source text goes in on stdin, the blocks come from
 * the `.loc` line markers of the output. Without raw output the directives and the labels no instruction names are left out. The
 * header search paths, macros and language standard are those of the file's compile command in the workspace model, run in its folder.
 */
class CidrAssemblyTranslator : CidrTranslator("asm", CidrTranslateCodeBundle.message("translator.assembly.name")) {

  /**
   * The compiler settings come from clangd's resolve info, and join() blocks this thread until
   * they are known. Without a provider or resolve info they are null, and the default command then
   * has no include paths, macros or standard.
   */
  override fun translate(project: Project, file: VirtualFile, text: String, command: CidrTranslationCommand?): CidrTranslationResult {
    val settings = ClangLanguageServiceProvider.getProvider(project)?.clangIdeFacade?.getResolveInfoForFile(project, file)?.join()
      ?.let { it.configuration.getCompilerSettings(it.languageKind, it.root) }
    // A command edited in the header replaces the default one entirely.
    val cmd = command ?: defaultCommand(file, settings)
    // The working directory is the compile command's folder, else the file's folder. A path that
    // is not a directory gives null, so the IDE process's own directory is used.
    val process = ProcessBuilder(listOf(cmd.executablePath) + cmd.parameters)
      .directory((settings?.compilerWorkingDir ?: File(file.path).parentFile)?.takeIf { it.isDirectory })
      .start()
    // the messages are read beside the output, so that neither pipe fills up while the other is read
    val errors = CompletableFuture.supplyAsync { process.errorStream.bufferedReader().readText() }
    // Closing stdin ends the compiler's input. It writes no output until it has seen the whole
    // source.
    process.outputStream.use { it.write(text.toByteArray()) }
    val output = process.inputStream.bufferedReader().readText()
    process.waitFor(60, TimeUnit.SECONDS)
    // The failure message carries the compiler's trimmed stderr.
    if (process.exitValue() != 0) throw IllegalStateException(CidrTranslateCodeBundle.message("translation.failed", errors.get().trim()))
    // Trailing empty lines are dropped so the final newline adds no empty shown line.
    val (lines, blocks) = toBlocks(output.lines().dropLastWhile { it.isEmpty() }, CidrToggleRawTranslatedCodeAction.isRaw())
    return CidrTranslationResult(lines.joinToString("\n"), blocks, FileTypeRegistry.getInstance().getFileTypeByFileName("translated.s"),
                                 cmd, emptyList())
  }

  private fun defaultCommand(file: VirtualFile, settings: OCCompilerSettings?): CidrTranslationCommand {
    // Only a ".c" file is compiled as C; any other extension, or none, is compiled as C++.
    val cpp = file.name.substringAfterLast('.', "") != "c"
    // clang is tried before gcc, each taken from the first PATH entry where it is executable.
    val (compiler, path) = listOf(if (cpp) "clang++" else "clang", if (cpp) "g++" else "gcc")
                             .firstNotNullOfOrNull { name -> findInPath(name)?.let { name to it } }
                           ?: throw IllegalStateException(CidrTranslateCodeBundle.message("translation.failed", "no clang or gcc in PATH"))
    // run in the command's folder, the quoted includes are looked for beside the file too, as when it is compiled
    val own = settings?.let { s -> s.compilerSwitches?.getList(CidrCompilerSwitches.Format.RAW).orEmpty()
      .let { args -> args.filterIndexed { i, arg -> listOf("-I", "-isystem", "-D", "-std=").any { arg.startsWith(it) } ||
        (i > 0 && args[i - 1] in listOf("-I", "-isystem", "-D")) } } + listOf("-iquote", File(file.path).parent) }
    // The input is stdin, so "-x" gives the language. "-o -" writes the assembly to stdout, the
    // last "-" reads stdin, and "-g" produces the .loc markers.
    return CidrTranslationCommand(path, compiler,
                                  listOf("-S", "-g", "-O0", "-x", if (cpp) "c++" else "c") + own.orEmpty() + listOf("-o", "-", "-"))
  }

  private fun findInPath(name: String): String? =
    System.getenv("PATH").orEmpty().split(File.pathSeparator).map { File(it, name) }.firstOrNull { it.canExecute() }?.path

  companion object {
    /**
     * Group 1 is the file number and group 2 the name. The optional quoted directory before the
     * name is skipped.
     */
    private val FILE = Regex("""^\s*\.file\s+(\d+)\s+(?:"[^"]*"\s+)?"([^"]*)"""")
    /**
     * Group 1 is the file number and group 2 the 1-based source line.
     */
    private val LOC = Regex("""^\s*\.loc\s+(\d+)\s+(\d+)""")
    private val LABEL = Regex("""^([.\w$@]+):""")

    /**
     * The lines shown and the blocks: each output line after a `.loc` of the source (read from stdin) belongs to that source
     * line; the runs of lines of one source line make its block.
     */
    internal fun toBlocks(output: List<String>, raw: Boolean): Pair<List<String>, List<CidrTranslatedCodeBlock>> {
      // These are the numbers of the stdin file. A .loc naming any other file, such as a header,
      // matches no block.
      val sourceFiles = output.mapNotNull { FILE.find(it) }.filter { it.groupValues[2] == "-" || it.groupValues[2] == "<stdin>" }
        .map { it.groupValues[1] }.toSet()
      // Collected first, so a label named by a later instruction is still kept.
      val instructions = output.filter { isInstruction(it) }
      val shown = mutableListOf<String>()
      val runs = LinkedHashMap<Int, MutableList<IntRange>>()
      var srcLine = -1
      for (line in output) {
        // The line becomes 0-based. A .loc of another file sets -1, so the code after it joins no
        // block until the next source .loc.
        LOC.find(line)?.let { srcLine = if (it.groupValues[1] in sourceFiles) it.groupValues[2].toInt() - 1 else -1 }
        if (!raw && !isInstruction(line)) {
          val label = LABEL.find(line.trim())?.groupValues?.get(1) ?: continue
          // A local label is kept only if some instruction names it as a whole token. The
          // lookarounds stop ".L1" matching inside ".L10". Labels without a leading "." are always
          // kept, and directives are dropped.
          if (label.startsWith(".") && instructions.none { Regex("""(?<![\w.$])${Regex.escape(label)}(?![\w.$])""").containsMatchIn(it) }) continue
        }
        if (srcLine >= 0 && isInstruction(line)) {
          val lineRuns = runs.getOrPut(srcLine) { mutableListOf() }
          val last = lineRuns.lastOrNull()
          if (last != null && last.last == shown.size) lineRuns[lineRuns.size - 1] = last.first..shown.size + 1
          else lineRuns.add(shown.size..shown.size + 1)
        }
        shown.add(line)
      }
      // Blocks are ordered by source line, and each covers exactly one source line.
      return shown to runs.toSortedMap().map { (line, ranges) -> CidrTranslatedCodeBlock(line, line + 1, ranges) }
    }

    private fun isInstruction(line: String): Boolean {
      val code = line.substringBefore("//").substringBefore("#").substringBefore(";").trim()
      // Directives start with "." and labels end with ":", so neither counts as an instruction.
      return code.isNotEmpty() && !code.startsWith(".") && !LABEL.containsMatchIn(code)
    }
  }
}
