/*
 * Lets the user report a clangd indexer bug. It needs a running indexer and turns the indexer's
 * dangerous file URLs into virtual files. It then asks whether to save a zip or attach it to an
 * exception report, and hands those files and an empty file-name-to-text map to the chosen
 * handler. Both handler kinds share the private zip helper, which writes each map entry as one
 * UTF-8 zip entry.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.actions;

import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangDaemonNotification;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdIndexerService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a bug of the clangd indexer: its report (the files {@code collectIndexerFiles} puts together, by name) goes into a zip that
 * is saved ({@link SaveZipReportHandler}) or attached to an exception report ({@link ExceptionZipReportHandler}).
 */
public class ClangdReportBugAction extends AnAction {
  private static final Logger LOG = Logger.getInstance(ClangdReportBugAction.class);

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    ClangLanguageServiceProvider provider = project != null ? ClangLanguageServiceProvider.getProvider(project) : null;
    ClangdIndexerService indexer = provider != null ? provider.getIfStartedIndexer() : null;
    // Does nothing without a project, a provider or a started indexer; nothing here starts the
    // indexer.
    if (indexer == null) return;
    List<VirtualFile> dangerousFiles = new ArrayList<>();
    for (String url : indexer.getCopyOfDangerousFiles()) {
      VirtualFile file = indexer.getContext().getIdeFacade().getVirtualFile(url);
      // URLs the IDE facade cannot resolve to a virtual file are dropped silently.
      if (file != null) dangerousFiles.add(file);
    }
    // Insertion-ordered, so the zip's entries come out in the order the map is filled.
    Map<String, String> file2Content = new LinkedHashMap<>();
    int answer = Messages.showYesNoCancelDialog(project, "Save the clangd indexer's report as a zip, or attach it to an exception report?",
                                                "Report Clangd Bug", "Save Zip", "Report Exception", "Cancel", null);
    // Cancel matches neither branch, so nothing is reported.
    if (answer == Messages.YES) {
      new SaveZipIndexerReportHandler(indexer, null, dangerousFiles).accept(project, file2Content);
    }
    else if (answer == Messages.NO) {
      new ExceptionZipIndexerReportHandler(indexer, null, dangerousFiles).accept(project, file2Content);
    }
  }

  /**
   * Builds the whole zip in memory: each key becomes an entry name and its value the entry's UTF-8
   * bytes. Closing the stream in try-with-resources finishes the archive before toByteArray reads
   * it.
   */
  private static byte @NotNull [] zip(@NotNull Map<String, String> file2Content) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (Map.Entry<String, String> entry : file2Content.entrySet()) {
        zip.putNextEntry(new ZipEntry(entry.getKey()));
        zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
      }
    }
    catch (IOException e) {
      // Wrapped unchecked so callers need not handle IOException.
      throw new UncheckedIOException(e);
    }
    return bytes.toByteArray();
  }

  /** Saves the report's zip in the temporary folder, as {@code <project><suffix>.zip}, and tells where. */
  public static class SaveZipReportHandler {
    public void accept(@NotNull Project project, @NotNull Map<String, String> file2Content) {
      // For a project Demo the file is <tmpdir>/Demo_clangd_report.zip, and Files.write overwrites
      // an existing file of that name.
      File file = new File(System.getProperty("java.io.tmpdir"), project.getName() + getFileSuffix() + ".zip");
      try {
        Files.write(file.toPath(), zip(file2Content));
      }
      catch (IOException e) {
        // A failed write is only logged, and the user gets no notification.
        LOG.warn("Cannot save the clangd report to " + file, e);
        return;
      }
      Notifications.Bus.notify(new ClangDaemonNotification("The clangd report is saved to " + file, NotificationType.INFORMATION), project);
    }

    /**
     * Subclasses can override this to change the saved file's name.
     */
    public @NotNull String getFileSuffix() {
      return "_clangd_report";
    }
  }

  /** Reports an exception with the report's zip attached. */
  public static class ExceptionZipReportHandler {
    public void accept(@NotNull Project project, @NotNull Map<String, String> file2Content) {
      // Logging an exception that carries attachments delivers the zip to the IDE's error
      // reporting; this name is fixed, unlike the saved file's suffix.
      LOG.error(new RuntimeExceptionWithAttachments("Clangd bug report of " + project.getName(),
                                                    new Attachment(project.getName() + "_clangd_report.zip", zip(file2Content))));
    }
  }
}
