package com.jetbrains.cidr.lang.daemon.clang.format;

import com.intellij.application.options.CodeStyle;
import com.intellij.openapi.application.AppUIExecutor;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.UndoConfirmationPolicy;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.impl.VirtualFileImpl;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.modifier.TransientCodeStyleSettings;
import com.intellij.util.ExceptionUtil;
import com.jetbrains.cidr.lang.daemon.ClangdBundle;
import com.jetbrains.cidr.project.CidrProjectWizardUtil;
import com.jetbrains.clangFormat.fus.ClangFormatUsageCollector;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Paths;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClangFormatFileUtils {
  @NonNls public static final String CLANG_FORMAT_ID = "ClangFormat";
  @NonNls public static final String CLANG_FORMAT_FILE_PREFIX = "clang-format-file://";
  @NonNls public static final String CLANG_FORMAT_SETTINGS_ID = "clangFormatSettings";
  @NonNls public static final String CLANG_FORMAT1 = ".clang-format";
  @NonNls public static final String CLANG_FORMAT2 = "_clang-format";

  /**
   * Minimal configuration text based on the LLVM style; it ends with a newline like the lines
   * built by getErrorStyleFor.
   */
  public static final @NonNls String CLANG_FORMAT_DEFAULT =
    "# The default implementation for the project without .clang-format\nBasedOnStyle: LLVM\n";

  /**
   * Builds a YAML comment line; for example "bad key" becomes "# Error: bad key\n", which
   * getErrorMessageFromYAMLine reads back once the trailing newline is removed.
   */
  public static @NotNull String getErrorStyleFor(@NotNull String message) {
     return ourErrorPrefix + message + ourErrorSuffix + "\n";
  }

  /**
   * Returns null unless the line starts with the error prefix; with the empty suffix, everything
   * after the prefix is the message, including any trailing newline left on the line.
   */
  public static @Nullable String getErrorMessageFromYAMLine(@NotNull String lineWithError) {
    return extractSubstringBetweenPrefixAndSuffix(lineWithError, ourErrorPrefix, ourErrorSuffix);
  }

  @NonNls private static final String ourErrorPrefix = "# Error: ";
  @NonNls private static final String ourErrorSuffix = "";

  private static @Nullable String extractSubstringBetweenPrefixAndSuffix(@NotNull String string,
                                                                         @NotNull String prefix,
                                                                         @NotNull String suffix) {
    // The length check keeps the substring bounds valid; for "# Error: x" the start is 9 and the
    // end is 10, giving "x".
    if (string.length() < prefix.length() + suffix.length() || !string.startsWith(prefix) || !string.endsWith(suffix))
      return null;
    return string.substring(prefix.length(), string.length() - suffix.length());
  }

  @Contract(pure = true)
  public static boolean isFileBasedClangFormatURL(@NotNull String url) {
    return url.startsWith(CLANG_FORMAT_FILE_PREFIX);
  }
  /**
   * Yields null for non-file URLs, for paths the VFS cannot find, and when the lookup throws;
   * exceptions are only logged as warnings.
   */
  public static @Nullable VirtualFile getClangFormatFile(@NotNull String clangFormatURL, boolean refreshVFSIfNeeded) {
    String path = getClangFormatPathFromURL(clangFormatURL);
    try {
      return path == null ? null : VfsUtil.findFile(Paths.get(path), refreshVFSIfNeeded);
    }
    catch (Throwable e) {
      ClangFormatLog.LOG.warn(e);
    }
    return null;
  }

  /**
   * Without a PSI file the default indent options are returned. On the dispatch thread, unsaved
   * .clang-format documents are flushed first: immediately when write access is held, otherwise
   * queued for later on the write thread and dropped if the project is disposed. Off the dispatch
   * thread nothing is saved.
   */
  public static CommonCodeStyleSettings.IndentOptions getOverriddenIndentOptions(@NotNull TransientCodeStyleSettings transientSettings) {
    final PsiFile codeFile = transientSettings.getPsiFile();
    if (codeFile == null) {
      return CommonCodeStyleSettings.IndentOptions.DEFAULT_INDENT_OPTIONS;
    }
    final Application application = ApplicationManager.getApplication();

    if (application.isDispatchThread()) {
      if (application.isWriteAccessAllowed()) {
        saveAllClangFormatDocuments();
      } else {
        AppUIExecutor.onWriteThread().later().expireWith(codeFile.getProject()).submit(() -> {
          saveAllClangFormatDocuments();
        });
      }
    }

    return transientSettings.getLanguageIndentOptions(codeFile.getLanguage());
  }

  /**
   * Outside the dispatch thread it only asserts read access and returns without saving. Only
   * unsaved documents backed by a file named .clang-format or _clang-format are saved; documents
   * without a file are skipped.
   */
  public static void saveAllClangFormatDocuments() {
    final Application application = ApplicationManager.getApplication();
    if (!application.isDispatchThread()) {
      application.assertReadAccessAllowed();
      return;
    }

    FileDocumentManager documentManager = FileDocumentManager.getInstance();
    for (Document document : documentManager.getUnsavedDocuments()) {
      VirtualFile virtualFile = documentManager.getFile(document);
      if (virtualFile == null || !isClangFormatConfig(virtualFile)) {
        continue;
      }

      documentManager.saveDocument(document);
    }
  }


  public static boolean isClangFormatConfig(@NotNull VirtualFile file) {
    return isClangFormatName(file.getName());
  }

  public static boolean isClangFormatName(String name) {
    // Exact, case-sensitive comparison; a null name gives false.
    return CLANG_FORMAT1.equals(name) || CLANG_FORMAT2.equals(name);
  }
  public static @Nullable String getClangFormatPathFromURL(@NotNull String clangFormatURL) {
    return isFileBasedClangFormatURL(clangFormatURL)
           ? clangFormatURL.substring(CLANG_FORMAT_FILE_PREFIX.length())
           : null;
  }

  /**
   * Produces the form that getClangFormatPathFromURL and getClangFormatFile parse back.
   */
  public static @NotNull String getClangFormatFileURL(@NotNull VirtualFile clangFormat) {
    return CLANG_FORMAT_FILE_PREFIX + clangFormat.getCanonicalPath();
  }

  /**
   * Usage is logged before writing, even when the file turns out to exist. A
   * FileAlreadyExistsException thrown directly or carried as the cause of another throwable yields
   * false; any other failure is rethrown. The new file opens in an editor later, except in unit
   * tests or while a new project is being generated.
   */
  public static boolean exportSettingsToClangFormatFileInDirectory(@NotNull Project project,
                                                                   @NotNull VirtualFile directory) {
    assert directory.isDirectory();

    try {
      ClangFormatUsageCollector.clangFormatFileCreated.log(project);
      VirtualFile vfClangFormat = exportTextSettingsToClangFormatFileInDirectory(
        project,
        directory,
        ClangFormatChangeSettingsProvider.convertCurrentCodeStyleToClangFormat(project, CodeStyle.getSettings(project)),
        false);

      if (!ApplicationManager.getApplication().isUnitTestMode()
          && CidrProjectWizardUtil.NEW_PROJECT_GENERATION_IN_PROGRESS.get(project) == null) {
        ApplicationManager.getApplication().invokeLater(() -> FileEditorManager.getInstance(project).openFile(vfClangFormat, true)
          , project.getDisposed());
      }

    } catch (FileAlreadyExistsException e) {
      return false;
    } catch (Throwable e) {
      if (e.getCause() instanceof FileAlreadyExistsException){
        return false;
      }
      ExceptionUtil.rethrow(e);
    }
    return true;
  }

  /**
   * The whole lookup-and-write runs as one named write command whose undo asks for confirmation.
   * The file is found through the Ref because the lambda cannot assign a local variable.
   */
  public static VirtualFile exportTextSettingsToClangFormatFileInDirectory(@NotNull Project project,
                                                                           @NotNull VirtualFile directory,
                                                                           @NotNull String settingsText,
                                                                           boolean overwrite) throws IOException {
    Ref<VirtualFile> result = Ref.create();
    WriteCommandAction.writeCommandAction(project)
                      .withName(ClangdBundle.message("cf.create.cf.file.action.name"))
                      .withUndoConfirmationPolicy(UndoConfirmationPolicy.REQUEST_CONFIRMATION)
                      .run(
                        () -> {
                          // Only the .clang-format name is checked, so an existing _clang-format
                          // neither blocks the write nor is overwritten.
                          VirtualFile vfClangFormat = findClangFormatFileInDirectory(directory, CLANG_FORMAT1);
                          if (vfClangFormat != null) {
                            if (!overwrite) {
                              // Thrown from inside the command lambda, which is why the caller
                              // also inspects the cause of what it catches.
                              throw new FileAlreadyExistsException(CLANG_FORMAT1);
                            }
                          }
                          else vfClangFormat = directory.createChildData(project, CLANG_FORMAT1);
                          // The charset is set before saving so the text is written as UTF-8.
                          vfClangFormat.setCharset(StandardCharsets.UTF_8);
                          VfsUtil.saveText(vfClangFormat, settingsText);

                          // Reloading makes any open document for the file show the freshly
                          // written text rather than stale contents.
                          FileDocumentManager.getInstance().reloadFiles(vfClangFormat);
                          result.set(vfClangFormat);
                        });
    return result.get();
  }

  public static boolean hasClangFormatFileInDirectory(@NotNull VirtualFile directory, @NonNls @NotNull String cfName) {
    return findClangFormatFileInDirectory(directory, cfName) != null;
  }

  private static @Nullable VirtualFile findClangFormatFileInDirectory(@NotNull VirtualFile directory,
                                                                     @NonNls @NotNull String cfName) {
    VirtualFile vfClangFormat = directory.findChild(cfName);
    if (vfClangFormat instanceof VirtualFileImpl && ((VirtualFileImpl)vfClangFormat).isDirty()) // refresh a dirty file and look it up again
    {
      // Synchronous, non-recursive refresh; the child is looked up again because the refresh may
      // have removed or replaced it.
      vfClangFormat.refresh(false, false);
      vfClangFormat = directory.findChild(cfName);
    }
    return vfClangFormat;
  }
}
