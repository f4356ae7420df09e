/*
 * Builds a clangd diagnostics panel that shows the state and PIDs of three server processes (main,
 * indexer and stateless indexer), memory usage, preamble statistics for the file in the selected
 * editor, module paths, and per-module and per-file tables. The constructor reads the current
 * server state once, lays out the widgets, and then subscribes listeners to each started server's
 * message bus and to the project bus, each connection bound to this panel's lifetime through
 * connect(this). The three status fields are shared between those listeners: each listener updates
 * only its own field but rebuilds the whole PID line from all three.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.ui.table.JBTable
import com.jetbrains.cidr.lang.daemon.ClangdBundle
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangMemoryUsageInfo
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangServerListener
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.telemetry.BuildPreambleError
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.telemetry.ClangTelemetry
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.telemetry.ClangTelemetryListener
import org.jetbrains.annotations.Nls
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextPane

@Suppress("OVERRIDE_ONLY")
class ClangdInfoPanel(val project: Project) : ClangdPanelBase() {
  /**
   * Volatile because message-bus callbacks write these fields and the PID line reads all three, so
   * a write from one callback must be visible to the next rebuild.
   */
  @Volatile
  var mainStatus: String = "Stopped"
  @Volatile
  var indexerStatus: String = "Stopped"
  @Volatile
  var statelessIndexerStatus: String = "Stopped"

  init {
    // Each lookup is null when there is no provider or that server has not started, so both the
    // initial status and the later subscriptions are skipped for it.
    val service = ClangLanguageServiceProvider.getProvider(project)?.ifStarted
    val indexer = ClangLanguageServiceProvider.getProvider(project)?.ifStartedIndexer
    val statelessIndexer = ClangLanguageServiceProvider.getProvider(project)?.ifStartedStatelessIndexer

    // A PID of -1 is treated as not running, so the status stays "Stopped" and is only raised to
    // "Running" here.
    if (service != null && service.serverPid != -1) {
      mainStatus = "Running"
    }
    if (indexer != null && indexer.serverPid != -1) {
      indexerStatus = "Running"
    }
    if (statelessIndexer != null && statelessIndexer.serverPid != -1) {
      statelessIndexerStatus = "Running"
    }

    // Placeholder text that stays until the main server sends its first memory usage callback.
    val memoryLabel = copyableLabel("Memory usage info: N/A")
    val preambleLabel = copyableLabel(makePreambleStatsText(project))
    val pidLabel = copyableLabel(makePidText(project, mainStatus, indexerStatus, statelessIndexerStatus))
    val modulesPathLabel = copyableLabel(makeClangdModulesLine(project))
    val cpp20ModulesPathLabel = copyableLabel(makeCpp20ModulesLine(project))

    // The models start empty and are filled only by the telemetry and memory callbacks below; the
    // tables just display them.
    val perFileModel = ClangdInfoPanelPerFileModelClosure()
    val perModuleModel = ClangdInfoPanelPerModuleModelClosure()

    val modulesTable = JBTable(perModuleModel)
    val table = JBTable(perFileModel)

    // Each label sits at PAGE_START of its own BorderLayout panel, and the next panel fills that
    // panel's centre (see the nesting below).
    val centerPanel = JPanel(BorderLayout())
    centerPanel.add(memoryLabel, BorderLayout.PAGE_START)
    val panel = JPanel(BorderLayout())
    panel.add(preambleLabel, BorderLayout.PAGE_START)
    val pidPanel = JPanel(BorderLayout())
    pidPanel.add(pidLabel, BorderLayout.PAGE_START)
    val modulesPathPanel = JPanel(BorderLayout())
    modulesPathPanel.add(modulesPathLabel, BorderLayout.PAGE_START)
    val cpp20PathPanel = JPanel(BorderLayout())
    cpp20PathPanel.add(cpp20ModulesPathLabel, BorderLayout.PAGE_START)

    val tablesPanel = JPanel()
    // Every child gets LEFT_ALIGNMENT so the vertical BoxLayout lines the labels and tables up on
    // one left edge.
    tablesPanel.layout = BoxLayout(tablesPanel, BoxLayout.PAGE_AXIS)
    val modulesLabel = JLabel(ClangdBundle.message("language.cpp.clangd.info.panel.per.module.label"))
    modulesLabel.alignmentX = Component.LEFT_ALIGNMENT

    val filesLabel = JLabel(ClangdBundle.message("language.cpp.clangd.info.panel.per.file.label"))
    filesLabel.alignmentX = Component.LEFT_ALIGNMENT

    modulesTable.alignmentX = Component.LEFT_ALIGNMENT

    table.alignmentX = Component.LEFT_ALIGNMENT

    tablesPanel.add(modulesLabel)
    tablesPanel.add(modulesTable)
    tablesPanel.add(filesLabel)
    tablesPanel.add(table)

    // Without a constraint, add puts a child in the BorderLayout centre. The nesting therefore
    // stacks, top to bottom: memory, preamble, PID, clangd modules path, C++20 path, then the
    // tables.
    cpp20PathPanel.add(tablesPanel)
    modulesPathPanel.add(cpp20PathPanel)
    pidPanel.add(modulesPathPanel)
    panel.add(pidPanel)
    centerPanel.add(panel, BorderLayout.CENTER)
    add(centerPanel)

    // Only the main server's listener handles memory info, so the memory line and per-file table
    // reflect that server alone. If it had not started when the panel was built, no subscription
    // exists and nothing here ever updates.
    service?.messageBus?.connect(this)?.subscribe(ClangServerListener.TOPIC, object : ClangServerListener{
                                          override fun onServerRunning() {
                                            mainStatus = "Running"
                                            pidLabel.text = makePidText(project, mainStatus, indexerStatus, statelessIndexerStatus)
                                          }

                                          override fun onServerFailure() {
                                            mainStatus = "Failure"
                                            pidLabel.text = makePidText(project, mainStatus, indexerStatus, statelessIndexerStatus)
                                          }

                                          override fun onServerShutDown() {
                                            mainStatus = "Shut Down"
                                            pidLabel.text = makePidText(project, mainStatus, indexerStatus, statelessIndexerStatus)
                                          }

                                          override fun onMemoryUsageInfoReceived(info: ClangMemoryUsageInfo) {
                                            // Sizes arrive in kilobytes; for example, a working
                                            // set of 2048 is shown as "2.0 MB".
                                            memoryLabel.text = "Memory usage info: working set: ${kb2Mb(info.workingSet)}, drafts: ${kb2Mb(info.drafts)}, unsaved: ${kb2Mb(info.unsaved)}"

                                            perFileModel.setPerFile(info.perFile)
                                            // The model was replaced in place, so the table is
                                            // refreshed explicitly to show the new rows.
                                            table.updateUI()
                                          }

                                        })
    // Indexer events change only the indexer status; the PID line is rebuilt so the other two
    // statuses stay as they were.
    indexer?.messageBus?.connect(this)?.subscribe(ClangServerListener.TOPIC, object : ClangServerListener{
      override fun onServerRunning() {
        indexerStatus = "Running"
        pidLabel.text = makePidText(project, mainStatus, indexerStatus, statelessIndexerStatus)
      }

      override fun onServerFailure() {
        indexerStatus = "Failure"
        pidLabel.text = makePidText(project, mainStatus, indexerStatus, statelessIndexerStatus)
      }

      override fun onServerShutDown() {
        indexerStatus = "Shut Down"
        pidLabel.text = makePidText(project, mainStatus, indexerStatus, statelessIndexerStatus)
      }

    })

    statelessIndexer?.messageBus?.connect(this)?.subscribe(ClangServerListener.TOPIC, object : ClangServerListener{
      override fun onServerRunning() {
        statelessIndexerStatus = "Running"
        pidLabel.text = makePidText(project, mainStatus, indexerStatus, statelessIndexerStatus)
      }

      override fun onServerFailure() {
        statelessIndexerStatus = "Failure"
        pidLabel.text = makePidText(project, mainStatus, indexerStatus, statelessIndexerStatus)
      }

      override fun onServerShutDown() {
        statelessIndexerStatus = "Shut Down"
        pidLabel.text = makePidText(project, mainStatus, indexerStatus, statelessIndexerStatus)
      }
    })

    // Preamble and module telemetry come only from the main server's bus.
    service?.messageBus?.connect(this)?.subscribe(ClangTelemetryListener.TOPIC, object : ClangTelemetryListener {
      override fun onPreambleTelemetry(telemetry: ClangTelemetry) {
        preambleLabel.text = makePreambleStatsText(project)
      }

      override fun onGeneralTelemetry(telemetry: ClangTelemetry) {
        // A fresh list of (module name, counter) pairs is built on every event and replaces the
        // previous table contents as a whole.
        val newPerModuleInfo = ArrayList<Pair<*, *>>()
        telemetry.generalTelemetry.forEachCompiledModule({ name, counter ->
                                                           newPerModuleInfo.add(Pair(name, counter))
                                                         })

        perModuleModel.setPerModule(newPerModuleInfo)
        modulesTable.updateUI()
      }
    })

    // Preamble counts are per file, so switching editors recomputes the line for the newly
    // selected file.
    project.messageBus.connect(this).subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
      override fun selectionChanged(event: FileEditorManagerEvent) {
        preambleLabel.text = makePreambleStatsText(project)
      }
    })
  }

  /**
   * Reads the selected editor's file path and the main server's telemetry on each call and falls
   * back to the N/A line if either is missing. Reparsed is parses minus cancels: 5 parses with 2
   * cancelled show "reparsed: 3, cancelled: 2". The "didn't hit" count is the subset of failures
   * with the DidntHitTargetFile error.
   */
  fun makePreambleStatsText(project: Project): String {
    val curFile = FileEditorManager.getInstance(project).selectedEditor?.file?.path
    val telemetry = ClangLanguageServiceProvider.getIfStarted(project)?.telemetry
    return when {
      curFile == null || telemetry == null ->
        "Preamble [reparsed: N/A, cancelled: N/A, reused: N/A, failed: N/A, empty: N/A]"
      else -> {
        val preambleTelemetry = telemetry.preambleTelemetry
        val parses = preambleTelemetry.getPreambleParses(curFile)
        val reuses = preambleTelemetry.getPreambleReuses(curFile)
        val fails = preambleTelemetry.getPreambleFailures(curFile)
        val doesNotHitFile = preambleTelemetry.getPreambleFailures(curFile, BuildPreambleError.DidntHitTargetFile)
        val cancels = preambleTelemetry.getPreambleCancels(curFile)

        "Preamble [reparsed: ${parses - cancels}, cancelled: $cancels, reused: $reuses, failed: $fails ($doesNotHitFile didn't hit)]"
      }
    }
  }

  /**
   * PIDs are re-read from the provider on every call, while the statuses come from the caller. A
   * server that is not started shows "Unknown" in place of its PID.
   */
  private fun makePidText(project: Project,
                          @Nls status: String,
                          @Nls indexerStatus: String,
                          @Nls statelessIndexerStatus: String): String {
    val pid = ClangLanguageServiceProvider.getProvider(project)?.ifStarted?.serverPid
    val indexerPid = ClangLanguageServiceProvider.getProvider(project)?.ifStartedIndexer?.serverPid
    val statelessIndexerPid = ClangLanguageServiceProvider.getProvider(project)?.ifStartedStatelessIndexer?.serverPid
    return "Clangd server PID: ${pid ?: "Unknown"} [$status], Clangd indexer PID: ${indexerPid
    ?: "Unknown"} [$indexerStatus], Clangd stateless indexer PID: ${statelessIndexerPid
    ?: "Unknown"} [$statelessIndexerStatus]"
  }

  /**
   * Both path lines are computed once at construction and are not refreshed by any listener.
   */
  private fun makeClangdModulesLine(project: Project): String {
    val clangdModulesPath = ClangLanguageServiceProvider.getProvider(project)?.ifStarted?.clangdModulesPath
    return "Clangd modules path: $clangdModulesPath"
  }

  private fun makeCpp20ModulesLine(project: Project): String {
    val cpp20ModulesPath = ClangLanguageServiceProvider.getProvider(project)?.ifStarted?.cpp20ModulesPath
    return "C++20 modules path: $cpp20ModulesPath"
  }

  /**
   * A read-only JTextPane is used in place of a JLabel so the text can be selected and copied. The
   * height matches one JLabel line, and the maximal width lets it stretch across the panel. A null
   * background and border make it look like a plain label. The content type is set before the text
   * so the text is parsed as HTML.
   */
  private fun copyableLabel(text: String): JTextPane {
    val textPane = JTextPane()
    textPane.preferredSize = Dimension(Integer.MAX_VALUE, JLabel("Dummy").preferredSize.height)
    textPane.contentType = "text/html"
    textPane.isEditable = false
    textPane.background = null
    textPane.border = null
    textPane.text = text
    return textPane
  }
}

/**
 * Divides by 1024 and keeps one decimal digit, so 1536 becomes "1.5 MB". The format uses the
 * default locale, so the decimal separator can differ between systems.
 */
internal fun kb2Mb(kb: Long): String = "%.1f MB".format(kb / 1024.0)
