/*
 * Builds a tool-window panel with four tabs: an LSP traffic log, an app log with indexer control
 * buttons and checkboxes, an index viewer for symbol and reference queries, and an options panel.
 * At construction it connects to an indexer that is already running, and it also listens on the
 * project message bus so an indexer started later is connected too. Connecting replays the
 * indexer's earlier app log, keeps the Pause button label in step with the paused state and
 * forwards server events to both consoles. Checkbox commands write ClangdSettings only for a
 * stateful panel, and they are undone when the command's future completes with false. Queries run
 * as non-blocking read actions, and a volatile flag allows one query at a time.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.TextConsoleBuilderImpl
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.NonBlockingReadAction
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.TabbedPaneImpl
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.util.ModalityUiUtil
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProviderListener
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIndexerCommand
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdIndexerService
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangServerListener
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettings
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettingsListener
import com.jetbrains.cidr.util.waitCancelAndWriteActionAware

import java.util.concurrent.Callable
import java.util.regex.Pattern

import javax.swing.DefaultComboBoxModel
import javax.swing.JTabbedPane
import javax.swing.text.DefaultStyledDocument

/**
 * isStateful is passed to every indexer lookup and command, and it decides whether checkbox
 * changes are written back to ClangdSettings.
 */
class ClangdIndexerPanel(project: Project, private val isStateful: Boolean) : ClangdPanelBase() {
    /**
     * Set just before a query is submitted and cleared in both the UI callback and onProcessed, so
     * a query that is cancelled or fails still frees the viewer for the next one.
     */
    @Volatile private var queryRunning = false
    /**
     * These state holders are shared with the closure classes and the custom-command dialog, which
     * read and write their fields.
     */
    private val indexViewerState: IndexViewerState = IndexViewerState()
    private val indexAppState: IndexAppState = IndexAppState()
    private val indexOptsState: IndexOptsState = IndexOptsState()
    private val tabbedPane: JBTabbedPane = TabbedPaneImpl(JTabbedPane.TOP)

    fun isStateful(): Boolean {
        return isStateful
    }

    fun selectIndexerOpts() {
        // Relies on init having built the options panel. The property is only assigned there.
        tabbedPane.selectedComponent = indexOptsState.indexOptsPanel
    }

    /**
     * The tabs are built before any subscription, so the consoles and pauseButton exist by the
     * time a listener or connectToService uses them.
     */
    init {
        val settings = ClangdSettings.getInstance(project)
        // Copies the persisted modules-cache size into the shared app state, where other users of
        // indexAppState can read it.
        indexAppState.indexerModulesCacheMb = settings.indexerModulesCacheMb

        add(tabbedPane)

        val lspConsoleView = createLspLog(project)
        tabbedPane.add("LSP Log", lspConsoleView.component)

        val pair = createAppLog(project)
        val appConsoleView = pair.second
        tabbedPane.add("App Log", pair.first)

        // The panel is kept so the buttons and checkboxes can call apply() on it before sending a
        // command.
        indexAppState.appPanel = pair.first
        indexAppState.appConsoleView = pair.second

        indexViewerState.indexViewer = createIndexViewer(project)
        tabbedPane.add("Index Viewer", indexViewerState.indexViewer)

        indexOptsState.indexOptsPanel = createIndexOptionsPanel(project, this)
        tabbedPane.add("Index Opts", indexOptsState.indexOptsPanel)

        // Connecting with this as the parent ends the subscription when the panel is disposed.
        val conn = project.messageBus.connect(this)
        conn.subscribe(ClangLanguageServiceProviderListener.TOPIC, object : ClangLanguageServiceProviderListener {
            override fun onServiceStarted(service: ClangLanguageService) {
                // Only services whose descriptor is "indexer" are wired to the consoles. Other
                // language services started on the bus are ignored.
                if (service.descriptor == "indexer" ) {
                    connectToService(service, lspConsoleView, appConsoleView)
                }
            }
        })


        val conn1 = project.messageBus.connect(this)
        conn1.subscribe(ClangdSettingsListener.TOPIC, ClangdIndexerPanelClosure2(project, appConsoleView, this))

        // Subscribing first and then looking up the running indexer means an indexer that starts
        // after this point still reaches the listener. If none is running, connectToService gets
        // null and returns at once.
        connectToService(getIfStartedIndexer(project), lspConsoleView, appConsoleView)

        val actions = arrayOf<AnAction>(ClangdDumpIndexerState(isStateful))
        createToolbarWithActions(*actions)

    }

    /**
     * Wires one service to the two consoles. The replay and pause handling apply only to
     * ClangdIndexerService, while the server-event subscription applies to any
     * ClangLanguageService.
     */
    private fun connectToService(service: ClangLanguageService?,
                                 lspConsoleView: ConsoleView,
                                 appConsoleView: ConsoleView) {
        if (service == null) {
            return
        }
        if (service is ClangdIndexerService) {
            // Replay the log collected before this panel was connected
            val appLog = service.copyOfAppLog
            if (!appLog.isEmpty()) {
                // The reduce call joins the entries with newlines, so ["a", "b"] becomes "a\nb".
                // It would throw on an empty list, which is why emptiness is checked first.
                val text = appLog.reduce { acc: String, xx: String -> "$acc\n$xx" }
                if (!text.isNullOrEmpty()) {
                    printConsole(appConsoleView, text)
                }
            }
            // The paused callback may come from a non-UI thread, so the label change is moved to
            // the UI thread. The null-safe call covers a button that is not yet assigned.
            service.addPausedListener { paused: Boolean ->
                ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) {
                    indexAppState.pauseButton?.text = if (paused) "Unpause" else "Pause"
                }
            }
        }
        // This subscribes on the service's own message bus, not the project's, and the connection
        // is disposed together with the panel.
        val conn = service.messageBus.connect(this)
        conn.subscribe(ClangServerListener.TOPIC, ClangdIndexerPanelConnectToServiceClosure6(service, this, lspConsoleView, appConsoleView))
    }

    private fun getIfStartedIndexer(project: Project): ClangLanguageService? {
        return getIfStartedIndexer(project, isStateful)
    }

    private fun createLspLog(project: Project): ConsoleView {
        val consoleBuilder: TextConsoleBuilderImpl = TextConsoleBuilderImpl(project)
        val lspConsoleView: ConsoleView = consoleBuilder.console
        Disposer.register(this, lspConsoleView)
        val viewImpl = lspConsoleView as? ConsoleViewImpl
        if (viewImpl != null) {
            // Soft wraps are turned off so each logged message stays on one line for the filter
            // below.
            viewImpl.getEditor()?.getSettings()?.setUseSoftWraps(false)
        }
        val highlightAttrs = EditorColorsManager.getInstance().getGlobalScheme()
            .getAttributes(EditorColors.SEARCH_RESULT_ATTRIBUTES)

        // Highlights the LSP method name in each logged message
        val pattern = Pattern.compile("\"method\": \"(.*?)\"")
        lspConsoleView.addMessageFilter { line, textEndOffset ->
            val matcher = pattern.matcher(line)
            // textEndOffset is the end of this line in the whole console document, so subtracting
            // the line length gives the line's start. A 40-character line ending at 1000 starts at
            // 960, and a group at 12..20 is highlighted at 972..980.
            val offset = textEndOffset - line.length
            if (matcher.find()) {
                val startOffset = offset + matcher.start(1)
                val endOffset = offset + matcher.end(1)
                // The null hyperlink means the match is only highlighted, not made clickable. A
                // line with no match returns null and is left unchanged.
                Filter.Result(startOffset, endOffset, null, highlightAttrs)
            } else null
        }
        return lspConsoleView
    }

    private fun createAppLog(project: Project): Pair<DialogPanel, ConsoleView> {
        val consoleBuilder: TextConsoleBuilderImpl = TextConsoleBuilderImpl(project)
        val appConsoleView = consoleBuilder.console
        Disposer.register(this, appConsoleView)
        val viewImpl = appConsoleView as? ConsoleViewImpl
        if (viewImpl != null) {
            viewImpl.getEditor()?.getSettings()?.setUseSoftWraps(false)
        }

        val coresNumber = Runtime.getRuntime().availableProcessors()
        // The choices run from 0 through the core count inclusive, so 8 cores give the nine
        // entries 0..8.
        val indexingThreadsModel = DefaultComboBoxModel((0..coresNumber).toList().toTypedArray())
        // The selection is set before the listener is added, so loading the saved value does not
        // trigger the listener.
        indexingThreadsModel.selectedItem = ClangdSettings.getInstance(project).indexingThreadsNum

        indexingThreadsModel.addListDataListener(ClangdIndexerPanelCreateAppLogClosure(indexingThreadsModel, this,
            project, appConsoleView))

        // Fifteen fixed sizes from 0 to 7000 in steps of 500.
        val modulesCacheModel = DefaultComboBoxModel(intArrayOf(0, 500, 1000, 1500,
            2000, 2500, 3000, 3500,
            4000, 4500, 5000, 5500,
            6000, 6500, 7000).toTypedArray())
        val modulesCacheMb = ClangdSettings.getInstance(project).indexerModulesCacheMb
        modulesCacheModel.selectedItem = modulesCacheMb
        modulesCacheModel.addListDataListener(ClangdIndexerPanelCreateAppLogClosure2())

        val appPanel = panel {
            row {
                button("Clear Caches") {
                    // Each command first applies the panel so its bound controls are committed
                    // before the indexer is contacted.
                    indexAppState.appPanel?.apply()
                    runIndexerCommand(project, appConsoleView, isStateful, ClangIndexerCommand.CLEAR_CACHES)
                }.gap(RightGap.SMALL)
                button("Rebuild") {
                    indexAppState.appPanel?.apply()
                    runIndexerCommand(project, appConsoleView, isStateful, ClangIndexerCommand.REBUILD)
                }.gap(RightGap.SMALL)
                button("Reindex") {
                    indexAppState.appPanel?.apply()
                    runIndexerCommand(project, appConsoleView, isStateful, ClangIndexerCommand.REINDEX)
                }.gap(RightGap.SMALL)
                button("Cancel") {
                    indexAppState.appPanel?.apply()
                    runIndexerCommand(project, appConsoleView, isStateful, ClangIndexerCommand.CANCEL)
                }.gap(RightGap.SMALL)
                val button = button("Pause") {
                    indexAppState.appPanel?.apply()
                    val service = getIfStartedIndexer(project)
                    // A service that is not a ClangdIndexerService, or no service at all, counts
                    // as not paused, so the button then sends PAUSE.
                    val isPaused = service is ClangdIndexerService && service.isPaused
                    val command = if (isPaused) ClangIndexerCommand.RESUME else ClangIndexerCommand.PAUSE
                    runIndexerCommand(project, appConsoleView, isStateful, command)
                }.gap(RightGap.SMALL)
                // Stored so the paused listener in connectToService can switch the label between
                // Pause and Unpause.
                indexAppState.pauseButton = button.component
                button("Custom") {
                    ClangIndexerCustomCommandDialog(project, indexAppState, isStateful).show()
                }
                // Each checkbox reverts its setting when the indexer rejects the command
                checkBox("Skip function bodies")
                    .selected(ClangdSettings.getInstance(project).indexerSkipBodies)
                    .gap(RightGap.SMALL)
                    .onChanged { cb ->
                        indexAppState.appPanel?.apply()
                        val newSkipBodies = cb.isSelected
                        if (isStateful) {
                            // The setting is written before the command's result is known. The
                            // thenAccept callback below restores it if the result is false.
                            ClangdSettings.getInstance(project).indexerSkipBodies = newSkipBodies
                        }
                        val result = runIndexerCommand(project, appConsoleView, isStateful,
                            ClangIndexerCommand.SET_SKIP_BODIES(newSkipBodies))
                        result.thenAccept {f ->
                            if (!f) {
                                if (isStateful) {
                                    ClangdSettings.getInstance(project).indexerSkipBodies = !newSkipBodies
                                }
                                // For example, ticking the box sends SET_SKIP_BODIES(true). If
                                // that completes false, the setting goes back to false and the box
                                // is unticked.
                                cb.model.isSelected = !newSkipBodies
                            }
                        }
                    }
                checkBox("Skip implicit instantiations")
                    .selected(ClangdSettings.getInstance(project).indexerSkipImplicitInstantiations)
                    .gap(RightGap.SMALL)
                    .onChanged { checkbox: JBCheckBox ->
                        indexAppState.appPanel?.apply()
                        val newSkipII = checkbox.isSelected
                        if (isStateful) {
                            ClangdSettings.getInstance(project).indexerSkipImplicitInstantiations = newSkipII
                        }
                        val result = runIndexerCommand(project, appConsoleView, isStateful,
                            ClangIndexerCommand.SET_SKIP_IMPLICIT_INSTANTIATIONS(newSkipII))
                        result.thenAccept {f ->
                            if (!f) {
                                if (isStateful) {
                                    ClangdSettings.getInstance(project).indexerSkipImplicitInstantiations = !newSkipII
                                }
                                // The same rollback applies here: when the command reports false,
                                // both the stateful setting and the checkbox go back to their
                                // previous value.
                                checkbox.model.isSelected = !newSkipII
                            }
                        }
                    }
                checkBox("Deprioritize update")
                    .selected(ClangdSettings.getInstance(project).indexerRestrictUpdatingThreads)
                    .gap(RightGap.SMALL)
                    .onChanged { checkbox: JBCheckBox ->
                        indexAppState.appPanel?.apply()
                        val newRUT = checkbox.isSelected
                        if (isStateful) {
                            ClangdSettings.getInstance(project).indexerRestrictUpdatingThreads = newRUT
                        }
                        val result = runIndexerCommand(project, appConsoleView, isStateful,
                            ClangIndexerCommand.SET_RESTRICT_UPDATING_THREADS(newRUT))
                        result.thenAccept {f ->
                            if (!f) {
                                if (isStateful) {
                                    ClangdSettings.getInstance(project).indexerRestrictUpdatingThreads = !newRUT
                                }
                                // A false result restores both the saved flag and the checkbox, as
                                // with the other checkboxes.
                                checkbox.model.isSelected = !newRUT
                            }
                        }
                    }
                checkBox("Show debug messages")
                    .selected(ClangdSettings.getInstance(project).indexerShowDebugMessages)
                    .onChanged { checkbox: JBCheckBox ->
                        indexAppState.appPanel?.apply()
                        val newShowDebugMessages = checkbox.isSelected
                        if (isStateful) {
                            ClangdSettings.getInstance(project).indexerShowDebugMessages = newShowDebugMessages
                        }
                        val result = runIndexerCommand(project, appConsoleView, isStateful,
                            ClangIndexerCommand.SET_VERBOSE_LOG(newShowDebugMessages))
                        result.thenAccept {f ->
                            if (!f) {
                                if (isStateful) {
                                    ClangdSettings.getInstance(project).indexerShowDebugMessages = !newShowDebugMessages
                                }
                                // Unlike the other three, this checkbox has no RightGap.SMALL, but
                                // its rollback on a false result is the same.
                                checkbox.model.isSelected = !newShowDebugMessages
                            }
                        }
                    }
                // The getter and setter read and write the combo model itself, so apply() leaves
                // the selection where it is. Persisting the choice is left to the model's
                // listener.
                comboBox(indexingThreadsModel).bindItem( { indexingThreadsModel.selectedItem as Int },
                    { it -> indexingThreadsModel.selectedItem = it as Int })
                    .label("Indexing threads:")
                comboBox(modulesCacheModel).bindItem( { modulesCacheModel.selectedItem as Int},
                    { it -> modulesCacheModel.selectedItem = it as Int })
                    .label("Modules cache:")
                    .enabled(false)
            }
            row {
                // The console fills the row, and resizableRow lets it take up the extra vertical
                // space.
                cell(appConsoleView.component).align(Align.FILL)
            }.resizableRow()
        }
        return Pair(appPanel, appConsoleView)
    }

    private fun createIndexViewer(project: Project): DialogPanel {
        val queryResult = JBTextArea(DefaultStyledDocument())
        // The result area is display-only. runQuery replaces its whole text on every call.
        queryResult.setEditable(false)
        return panel {
            row {
                textField()
                    .bindText(ClangdIndexerPanelCreateIndexViewerClosure1x1x1(indexViewerState))
                    .align(AlignX.FILL)
                    .resizableColumn()
                    .focused()
                checkBox("Only CLion Index").bindSelected(ClangdIndexerPanelCreateIndexViewerClosure1x1x2(indexViewerState))
                button("QueryS") {
                    // The lambda runs inside the read action. The wait helper is given the request
                    // label "workspace/symbols".
                    runQuery(queryResult, project  ) { service ->
                        waitCancelAndWriteActionAware(service.getSymbols(indexViewerState.query,
                            indexViewerState.onlyCLionIndex), "workspace/symbols")
                    }
                }.gap(RightGap.SMALL)
                button("QueryR") {
                    // This button runs the references request with the same query text and the
                    // same index-only flag as QueryS.
                    runQuery(queryResult, project ) { service ->
                        waitCancelAndWriteActionAware(service.getReferences(indexViewerState.query,
                            indexViewerState.onlyCLionIndex), "clionReferences")
                    }
                }
            }
            row {
                scrollCell(queryResult).align(Align.FILL)
            }.resizableRow()
        }
    }

    /**
     * Runs one lookup off the UI thread and writes a numbered listing, or a status message, into
     * queryResult.
     */
    private fun <T> runQuery(queryResult : JBTextArea,
                             project: Project,
                             query: (ClangLanguageService) -> List<T>) {
        if (queryRunning) {
            // A second click while a query is running only changes the text. It never queues
            // another query.
            queryResult.text = "Query is already in progress..."
            return
        }
        // Apply copies the text field and checkbox into indexViewerState before the lambda reads
        // them.
        indexViewerState.indexViewer?.apply()
        // This looks up the project's started language service through
        // ClangLanguageServiceProvider, not through the indexer lookup the app-log buttons use.
        val service = ClangLanguageServiceProvider.getIfStarted(project)
        if (service == null) {
            queryResult.text = "Service is not started yet!"
            return
        }
        queryRunning = true
        // A non-blocking read action may be cancelled and restarted when a write action arrives,
        // so the query lambda can run more than once.
        val readAction: NonBlockingReadAction<List<T>> = ReadAction.nonBlocking(Callable { query(service) })
        val callback = readAction.finishOnUiThread(ModalityState.defaultModalityState()) { result ->
            queryRunning = false
            // Both a null result and an empty list are shown as "Empty result".
            if (result == null || result.isEmpty()) {
                queryResult.setText("Empty result")
            } else {
                val sb = StringBuilder()
                var index = 0
                for (v in result) {
                    // The numbering starts at 1, so results [x, y] are shown as "1. x\n2. y\n".
                    sb.append(index + 1).append(". ").append(v).append("\n")
                    index++
                }
                queryResult.setText(sb.toString())
            }
        }
        // onProcessed fires however the promise ends, so queryRunning is cleared even when the
        // read action is cancelled or throws and the UI callback never runs.
        callback.submit(AppExecutorUtil.getAppExecutorService()).onProcessed { queryRunning = false }
    }
}
