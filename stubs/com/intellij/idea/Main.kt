// Host example standing in for the IDE: opens a folder as the project, reads the plug-in's META-INF/plugin.xml, creates the
// registered application services, runs the startup activities, prints what the JSON-schema check finds in the project folder's
// files (as the IDE highlights them in an editor), then performs the actions named on the command line (each in a traced span)
// and prints the notifications the plug-in shows. An argument <inspection>:<file> runs the registered inspection of that
// short name on the file (relative to the project folder); the problems an inspection or an action's inspection run finds are
// printed as file:line: message [fixes]. An argument open:<file> opens the file in an editor and, once clangd parsed it, runs the
// registered highlighting passes on the editor as the IDE's daemon does: the highlights they apply are printed as
// [clangd] file:line:column: SEVERITY: text (then the count of the parse's DFA input tuples); actions see the editor opened last,
// and the translated-code editors they open are printed as [editor] name: translator, blocks, the other editors of no file on
// disk as [editor] name, then their text. The dialogs take the user's answers on standard input.
// An argument complete:<offset> completes at that offset of the file opened last and prints the lookup strings as [completion].
// On the file opened last, goto:<offset> goes to the declaration of the name at that offset ([goto] its file:line and name),
// InlayHints prints the hints of the registered inlay providers ([inlay] offset: text), RunMarkers the run markers of the registered
// run-line-marker contributors ([run marker] line: its text), ReformatCode formats the file with ClangFormat when ClangFormat is on
// ([reformat] the text); the IDE turns ClangFormat on for a project with a .clang-format at its root.
// An argument QuickDoc:<file>:<start>-<end> prints the values the quick documentation shows for the element at those offsets of the
// file (after the file's data-flow inspection). A file inspected is open in an editor until the host exits.
// The status-bar widgets are made as the project opens (the code-style one shows the style of the editor opened last) and printed at
// the end; the tool windows the actions activate are shown in frames when a display is there, else their text is printed at the end
// (once it stopped changing). The argument InspectCode runs the platform's Inspect Code on the project. The user's gestures:
// caret:<offset> clicks in the editor opened last at that offset, tab:<name> selects the tab of that name in a shown tool window,
// press:<text> presses the button of that text in a shown tool window's selected tab, else the action of that text in the code-style
// widget's popup.
// An exception out of an inspection is logged and the host goes on; it exits when the work is done (with a display, once its
// windows are closed).
//   usage: Main <project-folder> (<action-id> | InspectCode | <inspection>:<file> | open:<file> | complete:<offset> |
//                                    QuickDoc:<file>:<start>-<end> | goto:<offset> | InlayHints | RunMarkers | ReformatCode |
//                                    caret:<offset> | tab:<name> | press:<text>)...
package com.intellij.idea

import com.intellij.application.options.CodeStyle
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProcess
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSettings
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.ex.InspectionManagerEx
import com.intellij.codeInspection.actions.CodeInspectionAction
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.cidr.translateCode.TranslatedFile
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.WindowManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.statusbar.CodeStyleStatusBarWidget
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.cidr.lang.daemon.clang.ClangResolveUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangParseResponse
import com.jetbrains.cidr.lang.dfa.OCSourceGliderService
import com.jetbrains.cidr.lang.dfa.quickdoc.service.OCDfaQuickDocService
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.representation.aggregation.OCDFAAggregationValueRepresentationForQuickDoc
import com.jetbrains.cidr.lang.psi.OCFile
import com.jetbrains.cidr.lang.util.events.CidrEventSpan
import com.jetbrains.clangFormat.ClangFormatUtils
import com.jetbrains.clangFormat.settings.ClangFormatSettings
import com.jetbrains.jsonSchema.ide.JsonSchemaService
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import java.awt.Component
import java.awt.Container
import java.awt.GraphicsEnvironment
import java.awt.Window
import java.io.File
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.swing.AbstractButton
import javax.swing.JLabel
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

object Main {
  /** The platform's own action running the current profile's inspections on the project (Code | Inspect Code). */
  private const val INSPECT_CODE = "InspectCode"
  /** The editor's inlay hints, as the IDE's inlay pass shows them. */
  private const val INLAY_HINTS = "InlayHints"
  /** The editor's run markers, as the IDE's gutter shows them. */
  private const val RUN_MARKERS = "RunMarkers"
  /** The platform's Code | Reformat Code on the file. */
  private const val REFORMAT_CODE = "ReformatCode"

  @JvmStatic
  fun main(args: Array<String>) {
    try {
      run(args)
    }
    catch (e: Exception) {
      // an argument the host can't carry out (an offset out of the text or no number, complete: before open:) ends the run: clangd's
      // threads would keep it
      System.err.println("Cannot carry out the arguments: $e")
      exitProcess(1)
    }
    exitProcess(0)
  }

  /** The host's run on [args], ending when the work is done but for the JVM's exit (a test runs it in its own JVM). */
  fun run(args: Array<String>) {
    if (args.isEmpty()) {
      System.err.println("usage: Main <project-folder> <action-id>...")
      exitProcess(2)
    }
    val application = ApplicationManager.getApplication()
    application.messageBus.connect().subscribe(Notifications.TOPIC, object : Notifications {
      override fun notify(notification: Notification) = println("[${notification.type}] ${notification.title}: ${notification.content}")
    })
    val project = Project(File(args[0]).canonicalPath)
    for (service in application.plugins.flatMap { it.applicationServices.keys }) {
      application.getService(Class.forName(service))
    }
    for (activity in application.plugins.flatMap { it.postStartupActivities }) {
      (newInstance(activity) as StartupActivity).runActivity(project)
    }
    if (ClangFormatUtils.getProjectClangFormatFile(project) != null) {
      CodeStyle.getSettings(project).getCustomSettings(ClangFormatSettings::class.java).ENABLED = true
    }
    WindowManager.getInstance().getStatusBar(project)?.createWidgets()
    val schemas = JsonSchemaService(project)
    for (file in File(project.basePath!!).listFiles().orEmpty().sorted().mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it) }) {
      schemas.validate(file).forEach { println("[WARNING] ${file.name}: $it") }
    }
    val opened = mutableListOf<VirtualFile>()
    var lastEditor: Editor? = null
    for (actionId in args.drop(1)) {
      if (actionId.startsWith("open:")) {
        val file = findPsiFile(project, actionId.removePrefix("open:")).getVirtualFile()
        lastEditor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project)
        FileEditorManager.getInstance(project).openFile(file, true)
        opened.add(file)
        highlight(project, file, lastEditor)
        continue
      }
      if (actionId.startsWith("complete:")) {
        complete(project, opened.last(), lastEditor!!, actionId.removePrefix("complete:").toInt())
        continue
      }
      if (actionId.startsWith("QuickDoc:")) {
        quickDoc(project, actionId.removePrefix("QuickDoc:"))
        continue
      }
      if (actionId.startsWith("caret:")) {
        clickInEditor(lastEditor!!, actionId.removePrefix("caret:").toInt())
        continue
      }
      if (actionId.startsWith("tab:")) {
        selectTab(project, actionId.removePrefix("tab:"))
        continue
      }
      if (actionId.startsWith("press:")) {
        pressButton(project, actionId.removePrefix("press:"))
        continue
      }
      if (performEditorAction(project, actionId, opened.lastOrNull(), lastEditor)) continue
      val inspection = application.plugins.firstNotNullOfOrNull { it.inspections[actionId.substringBefore(':')] }
      if (inspection != null && ':' in actionId) {
        inspect(project, newInstance(inspection) as LocalInspectionTool, actionId.substringAfter(':'))
        continue
      }
      val lastRun = (InspectionManager.getInstance(project) as InspectionManagerEx).lastContext
      val actionClass = application.plugins.firstNotNullOfOrNull { it.actions[actionId] }
      if (actionClass == null && actionId != INSPECT_CODE) {
        System.err.println("No action '$actionId' in plugin.xml")
        exitProcess(1)
      }
      val span = CidrEventSpan("action", actionId, project.name)
      try {
        val editor = lastEditor
        (if (actionClass == null) CodeInspectionAction("Inspect Code", "Inspection") else newInstance(actionClass) as AnAction).actionPerformed(AnActionEvent(project, DataContext { if (it == CommonDataKeys.EDITOR.name) editor else null }))
      }
      finally {
        span.end()
      }
      (InspectionManager.getInstance(project) as InspectionManagerEx).lastContext?.takeIf { it !== lastRun }?.let { run ->
        run.problems.values.flatten().forEach { printProblem(project, it) }
      }
    }
    // the tool windows the actions opened: shown in frames when a display is there, else their text is printed
    if (GraphicsEnvironment.isHeadless()) {
      shownToolWindows(project).forEach { println("[${it.id}]\n${awaitSettled { it.text }}") }
    }
    printStatusBar(project)
    printEditors(project)
    // with a display, the user looks at the windows until they close them
    while (Window.getWindows().any { it.isShowing }) Thread.sleep(200)
    FileEditorManager.getInstance(project).openFiles.forEach { FileEditorManager.getInstance(project).closeFile(it) }
    application.waitForBackgroundWork()
    project.dispose()
  }

  /** What [read] gives once it stayed the same for a second (a tool window's text, the open editors: what shows after the last
   *  gesture's answers came). */
  private fun <T> awaitSettled(read: () -> T): T {
    var value = read()
    val deadline = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < deadline) {
      Thread.sleep(1000)
      SwingUtilities.invokeAndWait {}
      val now = read()
      if (now == value) break
      value = now
    }
    return value
  }

  /** The user clicks in the editor at the offset: the editor takes the focus and its caret moves there. */
  private fun clickInEditor(editor: Editor, offset: Int) {
    EditorFactory.getInstance().eventMulticaster.focusGained(editor)
    editor.caretModel.moveToOffset(offset)
  }

  private fun shownToolWindows(project: Project): List<ToolWindow> =
    ToolWindowManager.getInstance(project).let { manager -> manager.toolWindowIds.mapNotNull { manager.getToolWindow(it) } }.filter { it.isActive }

  /** The user selects the tab of that name in a shown tool window; exits when there is none. */
  private fun selectTab(project: Project, name: String) {
    val (toolWindow, content) = shownToolWindows(project).firstNotNullOfOrNull { window -> window.contentManager.findContent(name)?.let { window to it } } ?: run {
      System.err.println("No tab '$name' in a shown tool window")
      exitProcess(1)
    }
    toolWindow.contentManager.setSelectedContent(content)
  }

  /** The user presses the button of that text in the selected tab of a shown tool window, else the action of that text in the code-style
   *  widget's popup; exits when there is none. */
  private fun pressButton(project: Project, text: String) {
    fun find(component: Component): AbstractButton? =
      (component as? AbstractButton)?.takeIf { it.text == text } ?: (component as? Container)?.components?.firstNotNullOfOrNull { find(it) }
    val button = shownToolWindows(project).mapNotNull { it.contentManager.selectedContent?.component }.firstNotNullOfOrNull { find(it) } ?: run {
      if (clickCodeStyleAction(project, text)) return
      System.err.println("No button '$text' in the selected tab of a shown tool window or the code-style widget's popup")
      exitProcess(1)
    }
    SwingUtilities.invokeAndWait { button.doClick() }
  }

  /** The user clicks the action of that text in the code-style widget's popup (the style of the editor opened last): the files on disk
   *  it opens are printed as [editor] name and their text (the others with the other editors); false when there is none. */
  private fun clickCodeStyleAction(project: Project, text: String): Boolean {
    val widget = WindowManager.getInstance().getStatusBar(project)?.allWidgets?.firstNotNullOfOrNull { it as? CodeStyleStatusBarWidget }
    val action = widget?.actions?.firstOrNull { it.templatePresentation.text == text } ?: return false
    val open = FileEditorManager.getInstance(project).openFiles.toSet()
    SwingUtilities.invokeAndWait { action.actionPerformed(AnActionEvent(project)) }
    for (file in FileEditorManager.getInstance(project).openFiles.filter { it !in open && it !is LightVirtualFile }) {
      println("[editor] ${file.name}\n${String(file.contentsToByteArray())}")
    }
    return true
  }

  /** The file's latest parse once its diagnostics came, waiting up to a minute (clangd publishes nothing for a parse a newer change
   *  overtook: the newer one is waited for); null without clangd or a parse. */
  private fun awaitParse(project: Project, file: VirtualFile): ClangParseResponse? {
    val service = ClangLanguageServiceProvider.getIfStarted(project) ?: return null
    val deadline = System.currentTimeMillis() + 60_000
    while (service.getParsed(file)?.diagnostics?.isDone != true && System.currentTimeMillis() < deadline) Thread.sleep(50)
    return service.getParsed(file)
  }

  /** Once clangd parsed the file (its latest parse), runs the project's highlighting passes on its editor as the IDE's daemon does:
   *  each pass collects, then they apply to the editor; prints the highlights applied, then the count of the parse's DFA input tuples. */
  private fun highlight(project: Project, file: VirtualFile, editor: Editor) {
    val parsed = awaitParse(project, file)
    val passes = TextEditorHighlightingPassRegistrar.getInstance(project).createPasses(PsiManager.getInstance(project).findFile(file)!!, editor)
    passes.forEach { it.collectInformation(ProgressIndicatorBase()) }
    SwingUtilities.invokeAndWait { passes.forEach { it.applyInformationToEditor() } }
    for (info in editor.markupModel.allHighlighters.mapNotNull { it.errorStripeTooltip as? HighlightInfo }.sortedBy { it.startOffset }) {
      val line = editor.document.getLineNumber(info.startOffset)
      println("[clangd] ${file.name}:${line + 1}:${info.startOffset - editor.document.getLineStartOffset(line) + 1}: ${info.severity}: ${info.description}")
    }
    val tuples = try { parsed?.dfaInput?.get(5, TimeUnit.SECONDS)?.tuples.orEmpty() } catch (e: TimeoutException) { emptyList() }
    if (tuples.isNotEmpty()) println("[clangd] ${file.name}: ${tuples.size} DFA input tuples")
  }

  /** Completes as the IDE does: the registered completion contributors at the offset of the file's editor. */
  private fun complete(project: Project, file: VirtualFile, editor: Editor, offset: Int) {
    editor.caretModel.moveToOffset(offset)
    val psi = OCFile(project, file)
    val process = object : CompletionProcess {
      override fun isAutopopupCompletion() = false
    }
    val parameters = CompletionParameters(psi.findElement(TextRange(offset, offset)), psi, CompletionType.BASIC, offset, 1, editor, process)
    val result = CompletionResultSet("")
    CompletionContributor.forParameters(parameters).forEach { it.fillCompletionVariants(parameters, result) }
    println("[completion] ${file.name}:$offset: ${result.elements.joinToString { it.lookupString }}")
  }

  /** The user actions on the editor opened last: go to declaration, inlay hints, run markers, Reformat Code; false for other arguments. */
  private fun performEditorAction(project: Project, argument: String, file: VirtualFile?, editor: Editor?): Boolean {
    when {
      argument.startsWith("goto:") -> gotoDeclaration(project, file!!, argument.removePrefix("goto:").toInt())
      argument == INLAY_HINTS -> inlayHints(project, file!!, editor!!)
      argument == RUN_MARKERS -> runMarkers(project, file!!)
      argument == REFORMAT_CODE -> reformatCode(project, file!!)
      else -> return false
    }
    return true
  }

  /** Go to Declaration: the reference at the offset resolved as the IDE's navigation does, through clangd. */
  private fun gotoDeclaration(project: Project, file: VirtualFile, offset: Int) {
    val reference = (PsiManager.getInstance(project).findFile(file) as OCFile).findReferenceAt(offset)
    val symbol = reference?.let { ClangResolveUtils.findTargetSymbolViaClang(it) }
    val target = symbol?.containingFile?.let { "${it.name}:${FileDocumentManager.getInstance().getDocument(it)!!.getLineNumber(symbol.offset) + 1}: ${symbol.name}" }
    println("[goto] ${file.name}:$offset: ${target ?: "no declaration"}")
  }

  /** The IDE's inlay pass over the editor: the hints of the registered providers, if the language's
   *  hints are on. The PSI stand-in has no tree: the collectors are handed the file. */
  private fun inlayHints(project: Project, file: VirtualFile, editor: Editor) {
    val psi = PsiManager.getInstance(project).findFile(file)!!
    if (!InlayHintsSettings.instance().hintsEnabled(psi.getLanguage())) return
    val sink = object : InlayHintsSink {
      override fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean) =
        println("[inlay] ${file.name}:$offset: $presentation")
    }
    for (provider in ExtensionPointName<InlayHintsProvider<Any>>("com.intellij.codeInsight.inlayProvider").extensionList) {
      provider.getCollectorFor(psi, editor, provider.createSettings(), sink)?.collect(psi, editor, sink)
    }
  }

  /** The IDE's gutter pass over the file: each token the registered run-line-marker contributors mark. */
  private fun runMarkers(project: Project, file: VirtualFile) {
    val psi = PsiManager.getInstance(project).findFile(file)!!
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    val contributors = ExtensionPointName<RunLineMarkerContributor>("com.intellij.runLineMarkerContributor").extensionList
    var offset = 0
    while (offset < document.textLength) {
      val token = psi.findElementAt(offset)!!
      if (contributors.any { it.getInfo(token) != null }) {
        val line = document.getLineNumber(offset)
        println("[run marker] ${file.name}:${line + 1}: ${document.text.substring(document.getLineStartOffset(line), document.getLineEndOffset(line)).trim()}")
      }
      offset = token.getTextRange().endOffset
    }
  }

  /** Reformat Code on the file: with ClangFormat on, the IDE formats through the registered provider in the file's style. */
  private fun reformatCode(project: Project, file: VirtualFile) {
    val psi = PsiManager.getInstance(project).findFile(file)!!
    val provider = ClangFormatUtils.findActiveClangFormatProvider(psi)?.takeIf { CodeStyle.getCustomSettings(psi, ClangFormatSettings::class.java).ENABLED }
    if (provider == null) {
      println("[reformat] ${file.name}: ClangFormat is off")
      return
    }
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    provider.format(psi, TextRange(0, document.textLength), ClangFormatUtils.getContent(psi), false, false, true, -1)
    println("[reformat] ${file.name}:\n${document.text}")
    // each edit went to clangd as a change starting a parse
    awaitParse(project, file)
  }

  /** The status-bar widgets: each one's text and tool tip (markup left out), and the actions of the code-style widget's popup. */
  private fun printStatusBar(project: Project) {
    for (widget in WindowManager.getInstance().getStatusBar(project)!!.allWidgets.sortedBy { it.ID() }) {
      val label = (widget as? CustomStatusBarWidget)?.getComponent() as? JLabel
      val toolTip = label?.toolTipText?.replace(Regex("<br/?>"), "; ")?.replace(Regex("<[^>]*>"), "")?.let { " ($it)" }.orEmpty()
      val actions = (widget as? CodeStyleStatusBarWidget)?.actions?.joinToString("; ") { it.templatePresentation.text.orEmpty() }?.let { " [$it]" }.orEmpty()
      println("[status bar] ${widget.ID()}: ${label?.text.orEmpty()}$toolTip$actions")
    }
  }

  /** The editors of no file on disk the actions opened, once they stayed the same: translated code by its blocks, the others' text. */
  private fun printEditors(project: Project) {
    ForkJoinPool.commonPool().awaitQuiescence(60, TimeUnit.SECONDS)
    SwingUtilities.invokeAndWait {}
    for (file in awaitSettled { FileEditorManager.getInstance(project).openFiles.toList() }.filterIsInstance<LightVirtualFile>()) {
      if (file is TranslatedFile) println("[editor] ${file.name}: ${file.translator.name}, ${file.translationResult.blocks.size} blocks, ${file.content.lines().size} lines")
      else println("[editor] ${file.name}\n${file.content}")
    }
  }

  private fun quickDoc(project: Project, place: String) {
    val (path, start, end) = Regex("(.+):(\\d+)-(\\d+)").matchEntire(place)?.destructured ?: run {
      System.err.println("No <file>:<start>-<end> in '$place'")
      exitProcess(1)
    }
    val file = findPsiFile(project, path)
    // the documentation waits for the file's run at its current stamp: none if the file was not inspected
    val value = runBlocking {
      withTimeoutOrNull(OCSourceGliderService.getDfaQuickDocTimeoutMs()) {
        service<OCDfaQuickDocService>().computeResultForCurrentTimestamp(TextRange(start.toInt(), end.toInt()), file)
      }
    }
    println("$place: ${value?.value?.getRepresentation(OCDFAAggregationValueRepresentationForQuickDoc) ?: "no values"}")
  }

  private fun inspect(project: Project, tool: LocalInspectionTool, path: String) {
    val file = findPsiFile(project, path)
    FileEditorManager.getInstance(project).openFile(file.getVirtualFile(), true)
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file, true)
    InspectionManagerEx.logFailure(tool) { file.accept(tool.buildVisitor(holder, true)) }
    holder.results.forEach { printProblem(project, it) }
  }

  /** The PSI of the file at [path] in the project folder; exits when there is none. */
  private fun findPsiFile(project: Project, path: String): PsiFile =
    LocalFileSystem.getInstance().findFileByIoFile(File(project.basePath, path))?.let { PsiManager.getInstance(project).findFile(it) } ?: run {
      System.err.println("No source file '$path'")
      exitProcess(1)
    }

  private fun printProblem(project: Project, problem: ProblemDescriptor) {
    val path = File(problem.psiElement.getContainingFile().getVirtualFile().path).relativeTo(File(project.basePath!!)).path
    println("$path:${problem.lineNumber + 1}: ${problem.descriptionTemplate} [${problem.fixes.joinToString("; ") { it.getText() }}]")
  }

  private fun newInstance(className: String): Any =
    Class.forName(className).getDeclaredConstructor().apply { isAccessible = true }.newInstance()
}
