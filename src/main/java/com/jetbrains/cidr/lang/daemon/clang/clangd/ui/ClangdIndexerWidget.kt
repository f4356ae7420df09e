/*
 * Drives a status-bar widget that shows the regular clangd indexer's state as an icon, a tooltip
 * with memory use and progress, and a popup on click. Two flows carry the data. indexerServiceFlow
 * holds the current indexer service, or null, and is fed at construction and by provider start and
 * stop events. Each non-null service gets a server listener and a paused listener, which turn
 * events into new IndexerState values in indexerStateFlow. A second coroutine debounces that flow
 * and repaints through update, while the click handler reads the current service to pick between
 * pause and unpause.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.ui

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.impl.status.TextPanel
import com.intellij.ui.ClickListener
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.cidr.lang.daemon.ClangdBundle
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProviderListener
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdIndexerService
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangServerListener
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangdIndexingTaskId

import icons.CidrLangIcons.ClangdIndexerInProgress
import icons.CidrLangIcons.ClangdIndexerOff
import icons.CidrLangIcons.ClangdIndexerReady

import java.awt.Component
import java.awt.Point
import java.awt.event.MouseEvent

import javax.swing.JComponent

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

/**
 * Used only for trace output, and each call is guarded by isTraceEnabled so the messages are built
 * only when tracing is on.
 */
private val LOG = Logger.getInstance(ClangdIndexerWidget::class.java)

/**
 * The widget is its own component (getComponent returns this), and all wiring happens in init, so
 * its coroutines run for as long as the given scope does.
 */
internal class ClangdIndexerWidget(
    val project: Project,
    val scope: CoroutineScope
) : TextPanel.WithIconAndArrows(), CustomStatusBarWidget {

    // Holds the current regular indexer service, or null when none is running; being a StateFlow,
    // it keeps only the latest value and skips re-emitting an equal one.
    private val indexerServiceFlow = MutableStateFlow<ClangdIndexerService?>(null)
    // Starts with the ready icon, and every other field takes IndexerState defaults until the
    // first event arrives.
    internal val indexerStateFlow = MutableStateFlow(IndexerState(icon = ClangdIndexerReady))

    // Event handlers derive the next state from this snapshot through nextTask, nextPercent or
    // nextPaused, so fields they don't touch carry over.
    internal fun state() = indexerStateFlow.value

    init {
        // Seeds the flow when an indexer was already running before the widget was built, so
        // listeners get attached without waiting for a start event.
        ClangLanguageServiceProvider.getProvider(project)
            ?.ifStartedIndexer
            ?.also {
                indexerServiceFlow.tryEmit(it)
            }

        val providerListener = object : ClangLanguageServiceProviderListener {
            override fun onServiceStarted(s: ClangLanguageService) {
                // Services that are not regular indexers are ignored; for regular ones the cast
                // below requires a ClangdIndexerService.
                if (!s.context.isRegularIndexer) return
                indexerServiceFlow.tryEmit(s as ClangdIndexerService)
            }

            override fun onServiceStopped(s: ClangLanguageService) {
                if (!s.context.isRegularIndexer) return
                // A null service makes the tooltip show the off message and hands the popup a null
                // service.
                indexerServiceFlow.tryEmit(null)
            }
        }
        project.messageBus.connect()
            .subscribe(ClangLanguageServiceProviderListener.TOPIC, providerListener)

        scope.launch {
            indexerServiceFlow.collectLatest { indexerService ->
                indexerService ?: return@collectLatest
                val listener = IndexerServerListener(widget = this@ClangdIndexerWidget)
                // The subscription is tied to the service's associatedDisposable, so it ends with
                // that service, and a later service gets its own fresh listener.
                indexerService.messageBus.connect(indexerService.associatedDisposable)
                    .subscribe(ClangServerListener.TOPIC, listener)
                indexerService.addPausedListener {
                    // A pause change keeps the current task and percentage and updates only the
                    // paused flag.
                    val emitResult = indexerStateFlow.tryEmit(state().nextPaused(it))
                    if (LOG.isTraceEnabled) {
                        LOG.trace("emit nextPaused($it) = $emitResult, event onPaused")
                    }
                }
            }
        }

        // When the project has no status bar, no rendering coroutine starts, and state changes are
        // kept but not drawn.
        val statusBar = WindowManager.getInstance()
            .getStatusBar(project)

        if (statusBar != null) {
            scope.launch {
                // The 10 ms debounce folds bursts into one repaint: progress 41, 42 and 43
                // arriving 2 ms apart redraw only once, showing 43.
                indexerStateFlow.debounce(10.milliseconds).collectLatest {

                    if (LOG.isTraceEnabled) {
                        LOG.trace(
                            "New indexer state: task=${it.task}, percent=${it.percentage}, icon=${
                                when (it.icon) {
                                    ClangdIndexerReady -> "ready"
                                    ClangdIndexerInProgress -> "in_progress"
                                    ClangdIndexerOff -> "off"
                                    else -> "unknown"
                                }
                            }, paused=${it.paused}"
                        )
                    }
                    update(statusBar = statusBar, state = it)
                }
            }
        }

        object : ClickListener() {
            override fun onClick(e: MouseEvent, clickCount: Int): Boolean {
                // The popup lists its actions in this order: clear caches and rebuild, pause or
                // unpause, then settings.
                val actions = arrayListOf<PopupAction>()
                val machine = indexerServiceFlow.value
                actions.add(PopupAction.clear_caches_and_rebuild)
                // A missing service counts as not paused, so the popup then offers pause.
                if (machine?.isPaused == true)
                    actions.add(PopupAction.unpause)
                else
                    actions.add(PopupAction.pause)
                actions.add(PopupAction.settings)

                JBPopupFactory.getInstance().createListPopup(
                    IndexerListPopupStep(
                        project = this@ClangdIndexerWidget.project,
                        scope = this@ClangdIndexerWidget.scope,
                        service = machine,
                        indexerStateFlow = this@ClangdIndexerWidget.indexerStateFlow,
                        actions = actions
                    )
                ).apply {
                    // open the popup above the widget
                    show(
                        RelativePoint(
                            e.source as Component,
                            Point(0, -this.content.preferredSize.height)
                        )
                    )
                }
                // Returning true marks the click as handled.
                return true
            }
        }.installOn(this, true)
    }

    override fun ID(): String = ClangdIndexerWidgetFactory.Constants.ID
    override fun getComponent(): JComponent = this

    internal fun update(statusBar: StatusBar, state: IndexerState) {
        // The text never changes; only the tooltip and the icon reflect the state.
        text = ClangdBundle.message("clangd.indexer.widget.name")
        toolTipText = createToolTipText()
        // Paused overrides whatever icon the state holds and shows the off icon.
        icon = if (state.paused) ClangdIndexerOff else state.icon
        // Asks the status bar to redraw this widget by its ID.
        statusBar.updateWidget(ClangdIndexerWidgetFactory.Constants.ID)
    }

    @NlsSafe
    fun createToolTipText(): String =
        with(HtmlBuilder()) {
            val indexer = indexerServiceFlow.value
            if (indexer != null) {
                // Each memory figure is divided by 1024 * 1024 = 1048576, so a raw value of
                // 2097152 is shown as 2.
                val memoryUsage = indexer.memoryUsageWatchDog
                append(
                    ClangdBundle.message(
                        "clangd.indexer.memory.usage.tooltip.message",
                        memoryUsage.currentMemory / (1024 * 1024),
                        memoryUsage.maxMemory / (1024 * 1024),
                        memoryUsage.usedMaxMemory / (1024 * 1024)
                    )
                )
                br()

                val curState = state()
                if (curState.task != null) {
                    // The Double percentage is truncated, not rounded: 57.9 shows as 57.
                    val percent = curState.percentage.toInt()
                    when (curState.task) {
                        ClangdIndexingTaskId.preprocessing ->
                            append(
                                ClangdBundle.message("clangd.indexer.progress.preprocessing.message", percent)
                            )

                        ClangdIndexingTaskId.indexing ->
                            append(
                                ClangdBundle.message("clangd.indexer.progress.indexing.message", percent)
                            )
                    }
                } else {
                    // With no task running, the tooltip reads paused or ready depending on the
                    // service's isPaused flag.
                    val machine = indexerServiceFlow.value
                    append(
                        ClangdBundle.message(
                            if (machine?.isPaused == true) "clangd.indexer.paused.message" else "clangd.indexer.ready.message"
                        )
                    )
                }
            } else {
                // Without a service, the tooltip carries only the off message and no memory line.
                append(ClangdBundle.message("clangd.indexer.off.message"))
            }
        }.toString()

    // Maps server events onto state changes. Failure, shutdown, cancellation and finish all clear
    // the task, start sets it, and progress sets only the percentage.
    class IndexerServerListener(private val widget: ClangdIndexerWidget) : ClangServerListener {

        override fun onServerFailure() {
            val emitResult = this.widget.indexerStateFlow.tryEmit(
                widget.state().nextTask(null)
            )
            if (LOG.isTraceEnabled) {
                LOG.trace("emit nextTask(null) = $emitResult, event onServerFailure")
            }
        }

        override fun onServerShutDown() {
            val emitResult = this.widget.indexerStateFlow.tryEmit(
                widget.state().nextTask(null)
            )
            if (LOG.isTraceEnabled) {
                LOG.trace("emit nextTask(null) = $emitResult, event onServerShutDown")
            }
        }

        override fun onIndexingCanceled() {
            val emitResult = this.widget.indexerStateFlow.tryEmit(
                widget.state().nextTask(null)
            )
            if (LOG.isTraceEnabled) {
                LOG.trace("emit nextTask(null) = $emitResult, event onIndexingCanceled")
            }
        }

        override fun onIndexingStarted(taskId: ClangdIndexingTaskId) {
            val emitResult = this.widget.indexerStateFlow.tryEmit(
                widget.state().nextTask(taskId)
            )
            if (LOG.isTraceEnabled) {
                LOG.trace("emit nextTask($taskId) = $emitResult, event onIndexingStarted")
            }
        }

        // The message text is ignored, and the integer percentage is stored as a Double.
        override fun onIndexingProgress(percentage: Int, message: String) {
            val emitResult = widget.indexerStateFlow.tryEmit(
                widget.state().nextPercent(percentage.toDouble())
            )
            if (LOG.isTraceEnabled) {
                LOG.trace("emit nextTask($percentage) = $emitResult, event onIndexingProgress")
            }
        }

        // The deleted paths and the symbols directory are not used here; finishing only clears the
        // task.
        override fun onIndexingFinished(deletedSymbolsPaths: MutableList<String>, symbolsDirPath: String) {
            val emitResult = this.widget.indexerStateFlow.tryEmit(
                widget.state().nextTask(null)
            )
            if (LOG.isTraceEnabled) {
                LOG.trace("emit nextTask(null) = $emitResult, event onIndexingFinished")
            }
        }
    }
}
