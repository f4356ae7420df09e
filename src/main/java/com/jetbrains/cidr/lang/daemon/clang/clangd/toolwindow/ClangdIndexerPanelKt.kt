/*
 * Helpers for the clangd indexer tool window: printing to a console, finding the running indexer
 * service, running indexer commands, showing JSON or error notifications, and building the indexer
 * options panel. runIndexerCommand goes through actWithService, which goes through
 * getIfStartedIndexer, so a missing provider, an unstarted service or a service of another type is
 * reported to the console and ends in false. The options panel reads and writes ClangdSettings,
 * and keeps its modules checkbox in sync through a project message bus subscription that lives as
 * long as the given Disposable.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ide.ui.RegistryBooleanOptionDescriptor
import com.intellij.json.JsonLanguage
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.text.StringUtil
import com.intellij.profile.codeInspection.ui.addScrollPaneIfNecessary
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ModalityUiUtil
import com.intellij.util.messages.MessageBusConnection
import com.jetbrains.cidr.lang.daemon.ClangdBundle
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIndexerCommand
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdIndexerService
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettings
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettingsListener
import org.jetbrains.annotations.Nls
import java.text.SimpleDateFormat
import java.util.concurrent.CompletableFuture
import javax.swing.JComponent

internal fun printConsole(console: ConsoleView, message: String) {
  fun print() {
    console.print(message, ConsoleViewContentType.NORMAL_OUTPUT)
    console.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
  }

  // Printing runs on the UI thread, right away if the caller is already there and later otherwise,
  // so the message and its newline stay together.
  ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) { print() }
}

internal fun actWithService(
  project: Project,
  console: ConsoleView,
  isStateful: Boolean,
  onSuccess: (ClangdIndexerService) -> Unit
): Boolean {
  // Returns null when the project has no provider or the chosen indexer has not started.
  val service = getIfStartedIndexer(project, isStateful)
  if (service == null) {
    console.print("Service is not started yet!\n", ConsoleViewContentType.NORMAL_OUTPUT)
    return false
  }

  if (service !is ClangdIndexerService) {
    console.print("Service is not an instance of ${ClangdIndexerService::class.java.simpleName}\n",
                  ConsoleViewContentType.NORMAL_OUTPUT)
    return false
  }
  // onSuccess runs synchronously before true is returned, so a caller sees its side effects before
  // the Boolean.
  onSuccess(service)
  return true
}

/**
 * Matches a run of any mix of line breaks and other whitespace, so each run collapses to one
 * space.
 */
private val WHITESPACES = Regex("(\\n|\\r|\\s)+")

fun getIfStartedIndexer(project: Project, isStateful: Boolean): ClangLanguageService? {
  val provider = ClangLanguageServiceProvider.getProvider(project) ?: return null

  // isStateful chooses between the stateful and the stateless indexer of the same provider.
  return if (isStateful) provider.getIfStartedIndexer() else provider.getIfStartedStatelessIndexer()
}

internal fun toOneLine(s: String): String {
  // Text is cut to 320 characters, with the ellipsis at the end because the suffix length is 0,
  // before whitespace is collapsed. So "a\n\n  b" becomes "a b", and the final string can be
  // shorter than 320.
  return StringUtil.shortenTextWithEllipsis(s, 320, 0).replace(WHITESPACES, " ")
}

internal fun showJsonInEditor(project: Project, text: String, caption: String) {
  if (project.isDisposed) {
    return
  }
  // The JSON lives only in memory, named by the caption, and the editor gets focus.
  FileEditorManager.getInstance(project).openFile(LightVirtualFile(caption, JsonLanguage.INSTANCE, text), true)
}

internal fun showNotification(project: Project, @Nls message: String) {
  val group = NotificationGroupManager.getInstance().getNotificationGroup("Clang Execute Command")
  group.createNotification(message, NotificationType.ERROR).notify(project)
}

internal fun createIndexOptionsPanel(project: Project, parentDisposable: Disposable): JComponent {
  // Kept outside the builder so the settings listener below can update this checkbox.
  var enableModulesCheck: JBCheckBox? = null
  // Declared before assignment because the Apply button's handler refers to the panel being built.
  var dialogPanel: DialogPanel? = null
  dialogPanel = panel {
    row {
      enableModulesCheck = checkBox(ClangdBundle.message("clangd.indexer.opt.modules"))
        .bindSelected({ ClangdSettings.getInstance(project).indexerUseModules },
                      { ClangdSettings.getInstance(project).indexerUseModules = it })
        .comment(ClangdBundle.message("clangd.indexer.opt.modules.comment"))
        .component
    }
    // The checkbox shows the inverse of indexerStaticOnly, so ticking it saves false.
    row {
      checkBox(ClangdBundle.message("clangd.indexer.opt.dynamic.index"))
        .bindSelected({ !ClangdSettings.getInstance(project).indexerStaticOnly },
                      { ClangdSettings.getInstance(project).indexerStaticOnly = !it })
        .comment(ClangdBundle.message("clangd.indexer.opt.dynamic.index.comment"))
        .component
    }
    row {
      checkBox(ClangdBundle.message("clangd.indexer.opt.optimize.include.graph"))
        .bindSelected({ ClangdSettings.getInstance(project).indexerOptimizeIncludeGraph },
                      { ClangdSettings.getInstance(project).indexerOptimizeIncludeGraph = it })
        .comment(ClangdBundle.message("clangd.indexer.opt.optimize.include.graph.comment"))
        .component
    }
    row {
      checkBox(ClangdBundle.message("clangd.indexer.opt.progress"))
        .bindSelected({ ClangdSettings.getInstance(project).indexerShowProgress },
                      { ClangdSettings.getInstance(project).indexerShowProgress = it })
        .comment(ClangdBundle.message("clangd.indexer.opt.progress.comment"))
        .component
    }
    row {
      button(ClangdBundle.message("clangd.indexer.apply")) {
        // Bound values are written to ClangdSettings only here, when apply() is called. The
        // restart suggestion is then scheduled with non-modal state, after the button handler
        // returns.
        dialogPanel?.apply()
        ApplicationManager.getApplication().invokeLater(
          { @Suppress("DialogTitleCapitalization") RegistryBooleanOptionDescriptor.suggestRestart(null) },
          ModalityState.nonModal()
        )
      }
    }
  }
  // The connection is disconnected when parentDisposable is disposed, so it does not outlive the
  // panel.
  val connection: MessageBusConnection = project.messageBus.connect(parentDisposable)
  connection.subscribe(ClangdSettingsListener.TOPIC, object : ClangdSettingsListener {
    override fun onIndexerUseModulesChanged(value: Boolean) {
      // The value is compared first so that a change made by this panel's own apply is not set a
      // second time.
      if (enableModulesCheck?.isSelected != value) {
        enableModulesCheck?.isSelected = value
      }
    }
  })
  return dialogPanel.addScrollPaneIfNecessary()
}

internal fun runIndexerCommand(
  project: Project,
  console: ConsoleView,
  isStateful: Boolean,
  command: ClangIndexerCommand
): CompletableFuture<Boolean> {

  // Completes exactly once: from whenComplete when the command finishes, or below when no usable
  // service is found.
  var result = CompletableFuture<Boolean>()
  actWithService(project, console, isStateful) { service ->
    service.executeCommand(command).whenComplete { res, ex ->
      if (ex == null && (res == null || res)) {
        console.print("${command.command}: success\n", ConsoleViewContentType.NORMAL_OUTPUT)
        result.complete(true)
      } else {
        console.print("${command.command}: failed\n", ConsoleViewContentType.NORMAL_OUTPUT)
        result.complete(false)
      }
    }
  }.let { success ->
    if (!success) {
      // Only runs when actWithService did not reach the service, so the future cannot stay
      // incomplete.
      result.complete(false)
    }
  }
  return result
}

/**
 * Formats time of day only, with dots between fields, as in 14.05.09.123.
 */
internal val DATE_FORMAT = SimpleDateFormat("HH.mm.ss.SSS")
