/*
 * Resolves and applies clang-format styles through a clangd language service for files whose type
 * OCLanguageUtilsBase supports. findClangFormatContent briefly opens a light file next to the code
 * file, asks the service for the effective configuration and closes it in a finally block; it
 * returns the configuration, an error style or a sentinel string. format and indent validate the
 * style, rewrite it for the request, wait for line/column replacements from the service, and apply
 * them (processFormatPatch) or extract an indent from them. Error text is parsed by processMessage
 * into HTML with configuration-file links, which reportClangFormatError shows in a balloon and
 * createOpenFileDescriptor opens.
 */
package com.jetbrains.cidr.lang.daemon.clang.format;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.BalloonLayout;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.DocumentUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CharArrayUtil;
import com.intellij.util.ui.PositionTracker;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.CidrLogService;
import com.jetbrains.cidr.lang.OCLanguageUtilsBase;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider;
import com.jetbrains.cidr.lang.daemon.clang.clangd.SimpleOpenRequestId;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangLineColRange;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangLineColReplace;
import com.jetbrains.cidr.util.CidrConcurrentUtilsKt;
import com.jetbrains.clangFormat.settings.ClangFormatSettings;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ClangDaemonFormatProvider implements ClangFormatChangeSettingsProvider {

  /**
   * Prefixed to the message only when the error cannot be tied to an openable configuration file,
   * so the returned error style still says what failed.
   */
  @NonNls
  private static final String ourErrorPreamble = "Problem with access to ClangFormat configuration: ";

  /**
   * Marks the YAML comment line written by getCFSourceCommentLine; getErrorParsingMessageFromStyle
   * looks for it as the first line, and CLANG_FORMAT_CONFIGURE_SOURCE matches the same line with
   * looser whitespace.
   */
  @NonNls private static final String ourClangFormatConfigureSourcePrefix = "# ClangFormatConfigureSource: ";
  /**
   * When a document's original text starts with this marker, generateCancelFormatForTestFile
   * cancels the current progress indicator once formatting has run.
   */
  @NonNls public static final String CF_CANCEL_FORMATTING_PREFIX = "// CIDR_CLANG_FORMAT_CANCEL";

  @Override
  public @Nullable Consumer<CodeStyleSettings> getDisablingFunction(@NotNull Project project) {
    // The consumer turns ClangFormat off in the settings it receives and then syncs the project's
    // current clang-format settings with that modified object.
    return s -> {
      ClangFormatSettings formatSettings = s.getCustomSettings(ClangFormatSettings.class);
      formatSettings.ENABLED = false;
      ClangFormatChangeSettingsProvider.syncCurrentClangFormatSettings(project, s, true);
    };
  }

  /**
   * Find clang-format configuration file and
   * return its content
   */
  @Override
  public @NotNull @NonNls String findClangFormatContent(@NotNull Project project, @NotNull VirtualFile vfCodeFile) {
    // getOrStart may still yield null; the sentinel returned then is one that
    // isClangdCommunicationError recognises, so callers only log it.
    ClangLanguageService lspService = ClangLanguageServiceProvider.getOrStart(project);
    if (lspService == null) {
      return CFC_WRONG_CONTEXT_FUTURE_RESPOND;
    }

    // For /src/a.cpp this builds /src/a.cpp_clang_format, a path in the code file's own directory;
    // the file has the code file's type and empty text.
    String cfPath = PathUtil.getParentPath(vfCodeFile.getPath()) + '/' + PathUtil.getFileName(vfCodeFile.getPath()) + "_clang_format";
    LightVirtualFile fakeCFFile = new LightVirtualFile(cfPath, vfCodeFile.getFileType(), "") {
      // The constructor argument becomes the light file's name, so returning getName makes getPath
      // report the whole constructed path.
      @Override
      public @NotNull String getPath() {
        return getName();
      }
    };

    // The same id is used for the open and the close notification, which pairs them up.
    SimpleOpenRequestId openRequestId = new SimpleOpenRequestId(getClass(), cfPath);
    try {
      // The light file is announced as opened before the configuration is requested; the finally
      // block always announces the close, even when waiting throws or is cancelled.
      lspService.notifyDocumentOpened(fakeCFFile, openRequestId);
      final @Nullable CompletableFuture<String> contextFuture =
        lspService.requestClangFormatConfiguration(fakeCFFile);

      String source;
      try {
        String internalContext = CidrConcurrentUtilsKt.waitCancelAndWriteActionAware(contextFuture, ".clang-format content");

        // A null or empty reply is mapped to the CFC_NO_CONTEXT_FUTURE sentinel, not passed on as
        // an empty style.
        source = ((internalContext == null) || (internalContext.isEmpty())) ? CFC_NO_CONTEXT_FUTURE : internalContext;
      }
      catch (ExecutionException ex) {
        CidrLogService.logOnce(Level.WARNING, ex.getMessage(), ex);
        // Prefers the cause's message, then the cause's class name, so the text given to
        // processMessage is not null.
        final Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
        @NlsSafe final String message = cause.getMessage() != null ? cause.getMessage() : cause.getClass().toString();
        final ProcessedMessage pe = processMessage(StringUtil.notNullize(message, ex.toString()));
        if (!pe.getClangFormatURLs().isEmpty()) {
          final String clangFormatFileWithErrorURL = pe.getClangFormatURLs().get(0);
          // Only the first configuration path found in the message is used; if it resolves to a
          // file, the source comment line lets extractClangFormatSource recover that file from the
          // returned error style.
          final OpenFileDescriptor fileDescriptor = createOpenFileDescriptor(project, clangFormatFileWithErrorURL);
          if (fileDescriptor != null) {
            source = getCFSourceCommentLine(fileDescriptor.getFile()) + ClangFormatFileUtils.getErrorStyleFor(message);
          }
          else {
            // A path that cannot be opened falls back to the same handling as a message with no
            // paths: sentinel when the filtered message is empty, otherwise an error style with
            // the preamble.
            if (pe.getFilteredMessage().isEmpty()) {
              return CFC_WRONG_CONTEXT_FUTURE_RESPOND;
            }
            else {
              return ClangFormatFileUtils.getErrorStyleFor(ourErrorPreamble + message);
            }
          }
        }
        else {
          if (pe.getFilteredMessage().isEmpty()) {
            return CFC_WRONG_CONTEXT_FUTURE_RESPOND;
          }
          else {
            return ClangFormatFileUtils.getErrorStyleFor(ourErrorPreamble + message);
          }
        }
      }
      return source;
    }
    finally {
      lspService.notifyDocumentClosed(fakeCFFile, openRequestId);
    }
  }

  /**
   * Both sentinels stand for a failed exchange with the service rather than a bad style;
   * reportClangFormatError logs them instead of showing a balloon.
   */
  public static boolean isClangdCommunicationError(@NotNull String optionsOrErrorAsYAML) {
    return CFC_NO_CONTEXT_FUTURE.equals(optionsOrErrorAsYAML) ||
           CFC_WRONG_CONTEXT_FUTURE_RESPOND.equals(optionsOrErrorAsYAML);
  }

  /**
   * Return not empty String joined to YAML comment
   */
  public static @NotNull @NonNls String getCFSourceCommentLine(@NotNull VirtualFile cfvFile) {
    String s = ourClangFormatConfigureSourcePrefix + "'clang-format-file://" + cfvFile.getCanonicalPath() + "'\n";
    return s;
  }

  /**
   * @return true, if formatters are applicable to the file type.
   */
  @Override
  public boolean isApplicable(@NotNull Project project, @NotNull FileType fileType) {
    return OCLanguageUtilsBase.isSupported(fileType);
  }

  @Override
  public boolean isActive(@NotNull Project project, @NotNull FileType fileType) {
    // Applicability alone is not enough: the project must also have clangd switched on.
    return isApplicable(project, fileType) && ClangUtils.isClangdOn(project);
  }

  /**
   * Processes style argument, selects real formatting style and checks syntax.
   *
   * @param style     initial formatting style
   * @return real formatting style or null if can not format
   */
  private static @Nullable String styleForFormatting(@Nullable String style, @NotNull Project project) {

    // An error style is reported (thrown in unit-test mode) and null is returned, which makes
    // format return the range unchanged and indent return null.
    String validationError = getErrorParsingMessageFromStyle(style);
    if (validationError != null) {
      reportClangFormatError(validationError, project, MessageType.ERROR);
      return null;
    }

    return makeStyleLanguageAgnostic(style);
  }

  /**
   * Modifies provided style in order to keep line breaks.
   */
  private static @NotNull String styleToKeepLineBreaks(@NotNull String style) {
    // The first "ColumnLimit:" line is replaced up to its newline, e.g. "ColumnLimit:
    // 80\nIndentWidth: 4\n" becomes "ColumnLimit: 0\nIndentWidth: 4\n"; without one, the key is
    // appended. KeepLineBreaksForNonEmptyLines is appended in both cases.
    final int pos = style.indexOf("ColumnLimit:");
    if (pos >= 0) {
      final int end = style.indexOf("\n", pos);
      style = style.substring(0, pos) + "ColumnLimit: 0" + (end == -1 ? "" : style.substring(end));
    }
    else {
      style += "ColumnLimit: 0\n";
    }
    style += "KeepLineBreaksForNonEmptyLines: true\n";
    return style;
  }

  /**
   * Disables sorting of included headers in order to avoid unexpected changes of
   * code outside of formatted range.
   */
  private static @NotNull String styleWithoutSorting(@NotNull String style) {

    // Same replace-or-append step as styleToKeepLineBreaks, done once for SortIncludes and once
    // for SortUsingDeclarations, both forced to Never.
    int pos = style.indexOf("SortIncludes:");
    if (pos >= 0) {
      final int end = style.indexOf("\n", pos);
      style = style.substring(0, pos) + "SortIncludes: Never" + (end == -1 ? "" : style.substring(end));
    }
    else {
      style += "SortIncludes: Never\n";
    }

    pos = style.indexOf("SortUsingDeclarations:");
    if (pos >= 0) {
      final int end = style.indexOf("\n", pos);
      style = style.substring(0, pos) + "SortUsingDeclarations: Never" + (end == -1 ? "" : style.substring(end));
    }
    else {
      style += "SortUsingDeclarations: Never\n";
    }

    return style;
  }

  /**
   * Only logs; format then returns the original range and indent returns null.
   */
  private static void handleFormatException(@NotNull Exception e, @NotNull Project project) {
    ClangFormatLog.LOG.error(e);
  }

  /**
   * Checks when we are inside some edited live template.
   */
  private static boolean isInsideLiveTemplate(@NotNull Project project, @NotNull Document document) {
    // Only the first editor showing the document is checked for an active template.
    Editor[] editors = EditorFactory.getInstance().getEditors(document, project);
    if (editors.length == 0) return false;

    Template currentTemplate = TemplateManager.getInstance(project).getActiveTemplate(editors[0]);
    return currentTemplate != null;
  }

  /**
   * @param project   current project
   * @param style     format style file
   * @param source    source file from which comes formatted code
   * @param range     text fragment to format
   *
   * @return changed range or null when formatting was
   *         canceled due to synchronization problems.
   */
  @Override
  public @Nullable("return null if cannot guaranty the consistency of Psi and document before or after formatting procedure")
  TextRange format(@NotNull PsiFile source, @NotNull TextRange range,
                   @Nullable String style,
                   boolean canChangeWhiteSpacesOnly,
                   boolean keepLineBreaks,
                   boolean enableBulkUpdate,
                   int cursorOffset) {
    final Project project = source.getProject();

    VirtualFile virtualFile = source.getViewProvider().getVirtualFile();
    final @Nullable Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
    ClangFormatLog.LOG.assertTrue(document != null);

    // The text before any edit; processFormatPatch uses it for the end-of-text check and debug
    // context, and the cancel marker is looked up in it.
    String origText = document.getText();
    if (ourDebugRangesForFormat) {
      outDebugString("Format range: " + source.getName() + selectedRangeInContext(origText, range));
    }

    style = styleForFormatting(style, project);
    if (style == null) return range;

    if (keepLineBreaks) {
      style = styleToKeepLineBreaks(style);
    }
    // Sorting is disabled when only whitespace may change and the range is partial (e.g. [10,50)
    // in a 200-character file), or inside a live template, because reordering includes could
    // change text outside the range.
    if ((canChangeWhiteSpacesOnly && (range.getStartOffset() != 0 || range.getEndOffset() != source.getTextLength())) || isInsideLiveTemplate(project, document)) {
      style = styleWithoutSorting(style);
    }

    try {
      // getIfStarted does not start the service; without it the range is returned unchanged.
      ClangLanguageService service = ClangLanguageServiceProvider.getIfStarted(project);
      if (service == null) return range;

      List<ClangLineColReplace> replaces;
      try {
        // The first wait is bounded by 12000; on timeout the native stacktrace is logged and a
        // fresh request is sent and waited for without that bound.
        replaces = CidrConcurrentUtilsKt.waitCancelAndWriteActionAware(
          service.formatRange(virtualFile, range, style, cursorOffset),
          12000L,
          "formatRange");
      }
      catch (TimeoutException ex) {
        ClangFormatLog.LOG.warn(ex.getMessage() + "\nNative stacktrace:\n" + service.getNativeStacktrace());
        replaces = CidrConcurrentUtilsKt.waitCancelAndWriteActionAware(service.formatRange(virtualFile, range, style, cursorOffset), "formatRange");
      }

      // An empty reply is a success: the whole file's range is returned, and the cancel marker
      // check still runs.
      if (replaces == null || replaces.isEmpty()) {
        generateCancelFormatForTestFile(origText);
        return source.getTextRange(); // all is ok, but nothing to format
      }

      // Off the dispatch thread, a missing cached view provider means PSI/document consistency
      // cannot be vouched for, so null is returned before any edit.
      if (!ApplicationManager.getApplication().isDispatchThread()) {
        final FileViewProvider viewProvider = getCachedViewProvider(project, document);
        if (viewProvider == null) {
          return null;
        }
      }

      return processFormatPatch(range, canChangeWhiteSpacesOnly, project, document, origText, replaces, enableBulkUpdate);
    }
    catch (ProcessCanceledException cancel) {
      throw cancel;
    }
    catch (Exception e) {
      handleFormatException(e, project);
      return range;
    }
  }

  private static @Nullable VirtualFile getVirtualFile(@NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    if (file == null || !file.isValid()) {
      return null;
    }

    return file;
  }

  private static @Nullable FileViewProvider getCachedViewProvider(Project project, @NotNull Document document) {
    final VirtualFile file = getVirtualFile(document);
    if (file == null) {
      return null;
    }
    // findCachedViewProvider only looks up an existing provider; it does not create one.
    return PsiManagerEx.getInstanceEx(project).getFileManager().findCachedViewProvider(file);
  }

  protected TextRange processFormatPatch(final @NotNull TextRange range,
                                         final boolean canChangeWhiteSpacesOnly,
                                         final @NotNull Project project,
                                         final @NotNull Document document,
                                         final @NotNull String origText,
                                         final @NotNull List<ClangLineColReplace> replaces,
                                         final boolean enableBulkUpdate) {
    // Refs let the lambda update these values. start/end begin at opposite extremes so the first
    // applied edit sets both; delta sums the length changes of all applied edits.
    final Ref<Integer> start = Ref.create(Integer.valueOf(Integer.MAX_VALUE));
    final Ref<Integer> end = Ref.create(Integer.valueOf(Integer.MIN_VALUE));
    final Ref<Integer> delta = Ref.create(Integer.valueOf(0));
    // With the indentation-only hint set on the document, only leading whitespace of lines is
    // rewritten (see the scan below).
    final boolean indentOnly = (OCLanguageUtilsBase.INDENTATION_ONLY_HINT.get(document) == Boolean.TRUE);
    if (ourDebugRangesForFormat && indentOnly) outDebugString("Indent Only!");

    // Edits are applied from the highest start offset down, so an edit never shifts the offsets of
    // those still pending. toList() maps every line/column range to offsets before forEach makes
    // the first edit; CRLF in replacement text is normalised to LF.
    Runnable patchFormatCMD = () -> replaces.stream().
      sorted(Comparator.comparingInt(o -> -o.getRange().getStart().getOffset(document))).
      map(replace -> {
        final ClangLineColRange replaceRange = replace.getRange();
        final TextRange mappedRange =
          TextRange.create(replaceRange.getStart().getOffset(document), replaceRange.getEnd().getOffset(document));
        if (ourDebugRangesForFormat) {
          outDebugString("map" + selectedRangeInContext(origText, mappedRange) + " to >>>" + replace.getReplace() + "<<<");
        }
        return Pair.create(replace.getReplace().replace("\r\n", "\n"), mappedRange);
      }).
      toList().
      forEach(replaceRange -> {

        // replace only ranges of modifications that intersect formatted range
        if ((range.intersects(replaceRange.second) &&
             (range.getEndOffset() == origText.length() || replaceRange.second.getStartOffset() != range.getEndOffset())) &&
            (!canChangeWhiteSpacesOnly || (StringUtil.isEmptyOrSpaces(replaceRange.first)))) {
          String replaceText = replaceRange.first;
          int startOffset = replaceRange.second.getStartOffset();
          int endOffset = replaceRange.second.getEndOffset();
          // Scans back from the last replaced character to the previous newline; any
          // non-whitespace character means the edit touches more than indentation and it is
          // skipped. Otherwise, if the new text has a newline, the edit is widened to start at
          // that newline and keeps only the text from the last newline, i.e. the new indentation.
          if (indentOnly) {
            final CharSequence text = document.getCharsSequence();
            int startLine = endOffset - 1;
            while (startLine >= 0) {
              final char ch = text.charAt(startLine);
              if (ch == '\n') {
                break;
              }
              if ("\r\t ".indexOf(ch) < 0) {
                if (ourDebugRangesForFormat) {
                  outDebugString("Skip:" + selectedRangeInContext(origText, replaceRange.second) + "\n to >>>" + replaceText + "<<<");
                }
                return;
              }
              startLine--;
            }
            int lastNL = replaceText.lastIndexOf('\n');
            if (lastNL >= 0) {
              startOffset = startLine;
              replaceText = replaceText.substring(lastNL);
            }
          }

          // start and end are offsets in the original text; with edits applied back to front they
          // are still valid there.
          start.set(Math.min(start.get(), startOffset));
          end.set(Math.max(end.get(), endOffset));
          // Replacing 4 characters with 2 gives diff -2, added to delta.
          int oldLength = endOffset - startOffset;
          int newLength = replaceText.length();
          int diff = newLength - oldLength;
          delta.set(delta.get() + diff);
          if (ourDebugRangesForFormat) {
            outDebugString("Replace:" + selectedRangeInContext(origText, replaceRange.second) + "\n to >>>" + replaceText + "<<<");
          }
          document.replaceString(startOffset, endOffset, replaceText);
        }
      });

    // Bulk mode is entered only when requested and the document is not already in it.
    boolean forceBulkUpdate = !document.isInBulkUpdate() && enableBulkUpdate;

    if (forceBulkUpdate) {
      DocumentUtil.executeInBulk(document, patchFormatCMD);
    }
    else {
      patchFormatCMD.run();
    }

    generateCancelFormatForTestFile(origText);

    // start still at MAX_VALUE means no edit passed the filters; the requested range is returned
    // as is.
    if (start.get() == Integer.MAX_VALUE ||
        start.get() == Integer.MIN_VALUE) {
      return range; // no modifications but ok.
    }

    // All applied edits lie at or before end, so shifting end by the total delta locates it in the
    // changed text, e.g. edits in [10,30) with delta +4 give [10,34).
    TextRange diffRangeInModifiedDoc = TextRange.create(start.get(), end.get() + delta.get());

    // null tells the caller the PSI may not match the edited document.
    if (!psiAndDocumentAreSynchronized(PsiDocumentManager.getInstance(project), document)) {
      return null;
    }

    // Union of the requested range (end shifted by delta) and the changed range: range [0,20),
    // changes [5,30), delta 3 give [0,33).
    return TextRange.create(Integer.min(range.getStartOffset(), diffRangeInModifiedDoc.getStartOffset()),
                            Integer.max(range.getEndOffset() + delta.get(), diffRangeInModifiedDoc.getEndOffset()));
  }

  /**
   * Need for test of canceling formatting.
   */
  private static void generateCancelFormatForTestFile(@NotNull String origText) {
    if (origText.startsWith(CF_CANCEL_FORMATTING_PREFIX)) {
      ProgressIndicator formatProgress = ProgressManager.getInstance().getProgressIndicator();
      if(formatProgress != null) formatProgress.cancel();
    }
  }

  /**
   * Helper for indent(). Finds the rule, which inserted first symbol to the line,
   * and extracts indent from its replace.
   */
  private static @NotNull @NlsSafe String indentationFromList(@NotNull Document document,
                                                             @NotNull List<ClangLineColReplace> replaces,
                                                             int lineStartOffset) {
    // Searches the replacements from last to first for one whose range contains the line start,
    // with the range start itself excluded and its end included.
    for (ClangLineColReplace replace : Lists.reverse(replaces)) {
      final int offsetStart = replace.getRange().getStart().getOffset(document);
      final int offsetEnd = replace.getRange().getEnd().getOffset(document);
      if (lineStartOffset <= offsetStart || lineStartOffset > offsetEnd) {
        continue;
      }
      final String replaceString = replace.getReplace();
      // Takes the text after the last newline and keeps its leading spaces and tabs: "\n\t  x"
      // yields "\t  ". Text without a newline is read from its start.
      final int firstSpace = replaceString.lastIndexOf('\n') + 1;
      return replaceString.substring(
        firstSpace, CharArrayUtil.shiftForward(replaceString, firstSpace, " \t"));
    }
    // No covering replacement means an empty indent, not null.
    return "";
  }

  /**
   * @return indentation for line given by its start
   * or null, if we could not find specific indentation.
   */
  @Override
  public @Nullable("No indentation given for specified line or formatting failed: see logs") @NlsSafe
  String indent(@NotNull PsiFile source, int lineStartOffset, @Nullable String style) {

    final Project project = source.getProject();
    VirtualFile virtualFile = source.getViewProvider().getVirtualFile();
    Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
    ClangFormatLog.LOG.assertTrue(document != null);

    // Null is returned when the style is invalid, no service is running, the reply is empty, or an
    // exception is logged.
    style = styleForFormatting(style, project);
    if (style == null) return null;

    String indentString = null;
    try {
      ClangLanguageService service = ClangLanguageServiceProvider.getIfStarted(project);
      if (service == null) return null;

      CompletableFuture<List<ClangLineColReplace>> fReplaces = service.indentLine(virtualFile, lineStartOffset, style);
      final List<ClangLineColReplace> replaces = CidrConcurrentUtilsKt.waitCancelAndWriteActionAware(fReplaces, "indentLine");

      if (replaces == null || replaces.isEmpty()) return null;

      indentString = indentationFromList(document, replaces, lineStartOffset);
    }
    catch (ProcessCanceledException cancel) {
      throw cancel;
    }
    catch (Exception e) {
      handleFormatException(e, project);
    }
    return indentString;
  }

  /**
   * Cuts service lines from Clang Format style.
   */
  @Contract("null -> null")
  private static String makeStyleLanguageAgnostic(@Nullable String style) {
    // Lines starting with "---", "..." or "Language:" are dropped, e.g. "---\nLanguage:
    // Cpp\nIndentWidth: 2\n" becomes "IndentWidth: 2\n"; separators are kept so the joined text
    // keeps its line endings.
    if (style == null) return null;
    final String[] lines = StringUtil.splitByLinesKeepSeparators(style);
    // external format file maybe multi-sectional
    // do not cut such files.
    long count = Arrays.stream(lines).
      filter(l -> l.startsWith("---")).
      count();
    // More than one "---" line means several sections, and the style is returned untouched.
    if (count > 1) {
      return style;
    }
    return Arrays.stream(lines).
      filter(l -> !l.startsWith("---") && !l.startsWith("...") && !l.startsWith("Language:")).
      collect(Collectors.joining());
  }

  @Contract("null -> null")
  public static @Nullable("Null when parsing properly") @NlsSafe @NonNls
  String getErrorParsingMessageFromStyle(@Nullable String style) {
    // A lone line, or a source comment line followed by one or two lines, is checked as an error
    // line (two lines joined with " - "); any other shape counts as a parsed style and gives null.
    if (style == null) return null;

    String[] lines = StringUtil.splitByLines(style);
    if (lines.length == 1) {
      return ClangFormatFileUtils.getErrorMessageFromYAMLine(lines[0]);
    }
    else if ((lines.length == 2 || lines.length == 3) && lines[0].startsWith(ourClangFormatConfigureSourcePrefix)) {
      if (lines.length == 2) {
        return ClangFormatFileUtils.getErrorMessageFromYAMLine(lines[1]);
      }
      else {
        return ClangFormatFileUtils.getErrorMessageFromYAMLine(lines[1] + " - " + lines[2]);
      }
    }
    else {
      return null;
    }
  }

  private static boolean psiAndDocumentAreSynchronized(@NotNull PsiDocumentManager documentManager, @NotNull Document document) {
    // With write access outside a typing action, the document is committed and counted as
    // synchronized; otherwise only its commit state is checked, without committing.
    if (ApplicationManager.getApplication().isWriteAccessAllowed() &&
        (OCLanguageUtilsBase.INSIDE_TYPING_ACTION_HINT.get(document) != Boolean.TRUE)) {
      documentManager.commitDocument(document);
      return true;
    }
    if (!documentManager.isCommitted(document)) {
      return false;
    }
    return true;
  }

  /**
   * Debug output switch; outDebugString asserts it is on, so every call is guarded by this flag.
   */
  private static boolean ourDebugRangesForFormat = false;
  private static @NonNls void outDebugString(@NlsSafe @NonNls @NotNull String message) {
    assert ourDebugRangesForFormat;
    System.out.println("=============================== " + message);
  }

  private static @NlsSafe @NonNls @NotNull String selectedRangeInContext(@NotNull @NlsSafe @NonNls String text, @NotNull TextRange range) {
    // Marks the range inside the whole text: "abcdef" with [2,4) gives a newline then
    // 'ab>>>cd<<<ef'.
    return '\n' +
           "'" + text.substring(0, range.getStartOffset()) + ">>>" + range.substring(text) + "<<<" + text.substring(range.getEndOffset()) + "'";
  }

  /**
   * Message prefixes processMessage recognises for turning configuration paths into links.
   */
  @NonNls private static final String PARSE_START = "Error reading";
  @NonNls private static final String WRONG_CFG_START = "Configuration file(s) do(es) not support";

  /**
   * Unit-test mode throws the message; internal or headless runs log it, and headless runs stop
   * there. Sentinels are only logged. Otherwise the balloon is built and shown later on the UI
   * thread.
   */
  public static void reportClangFormatError(@NlsContexts.PopupContent @NotNull String message, @NotNull Project project, MessageType messageType) {
    Application application = ApplicationManager.getApplication();
    if (application.isUnitTestMode()) {
      RuntimeException ex = new RuntimeException(message);
      throw ex;
    }
    if (application.isInternal() || application.isHeadlessEnvironment()) {
      ClangFormatLog.LOG.warn("ClangFormat error:" + message);
      if (application.isHeadlessEnvironment()) return;
    }

    if (isClangdCommunicationError(message)) {
      ClangFormatLog.LOG.warn(message);
      return;
    }
    final ProcessedMessage pe = processMessage(message);
    UIUtil.invokeLaterIfNeeded(() -> {
      Balloon balloon =
        JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(pe.getFilteredMessage(), messageType, new HyperlinkListener() {
          @Override
          public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
              final OpenFileDescriptor descriptor = createOpenFileDescriptor(project, e.getDescription());
              if (descriptor != null) {
                new OpenFileHyperlinkInfo(descriptor).navigate(project);
              }
            }
          }
        }).setFadeoutTime(0).setShowCallout(false).setAnimationCycle(0).
          setHideOnClickOutside(true).setHideOnKeyOutside(true).setHideOnLinkClick(true).setCloseButtonEnabled(true).createBalloon();
      // The balloon is registered with the project for disposal.
      Disposer.register(project, balloon);
      Window window = WindowManager.getInstance().getFrame(project);
      if (window == null) window = JOptionPane.getRootFrame();

      // The balloon is shown only when the frame is an IdeFrame with a balloon layout, anchored at
      // (width - 150, height - 45) of the frame component.
      if (window instanceof IdeFrame) {
        BalloonLayout layout = ((IdeFrame)window).getBalloonLayout();
        if (layout != null) {
          balloon.show(new PositionTracker<>(((IdeFrame)window).getComponent()) {
            @Override
            public RelativePoint recalculateLocation(@NotNull Balloon object) {
              Component c = getComponent();
              int y = c.getHeight() - 45;
              return new RelativePoint(c, new Point(c.getWidth() - 150, y));
            }
          }, Balloon.Position.above);
        }
      }
    });
  }

  @Contract("_, null -> null")
  public static @Nullable OpenFileDescriptor createOpenFileDescriptor(@NotNull Project project, @Nullable String url) {
    if (url == null) {
      return null;
    }
    int pos = url.lastIndexOf(':');
    int col = 0;
    int line = 0;
    if (pos > 1) {
      final String num1 = url.substring(pos + 1);
      url = url.substring(0, pos);

      pos = url.lastIndexOf(':');
      if (pos > 1) {
        final String num2 = url.substring(pos + 1);
        url = url.substring(0, pos);
        line = _int(num2);
        col = _int(num1);
      }
      else {
        line = _int(num1);
      }
    }
    final VirtualFile vtClangFormat = VfsUtil.findFile(Paths.get(url), false);
    if (vtClangFormat != null) {
      // Line numbers in messages start at 1, while the descriptor's line starts at 0, hence line -
      // 1.
      return new OpenFileDescriptor(project, vtClangFormat, line - 1, col);
    }
    return null;
  }

  /**
   * Holds the configuration paths taken from an error message and the message text shown to the
   * user (HTML with links when a prefix matched); the list is kept as given.
   */
  public static final class ProcessedMessage {

    private final List<String> myClangFormatURLs;

    private final @NlsContexts.PopupContent String myFilteredMessage;

    private ProcessedMessage(@NotNull List<String> clangFormatURLs, @NotNull @NlsContexts.PopupContent String message) {
      myClangFormatURLs = clangFormatURLs;
      myFilteredMessage = message;
    }

    public List<String> getClangFormatURLs() {
      return myClangFormatURLs;
    }

    public @NlsContexts.PopupContent String getFilteredMessage() {
      return myFilteredMessage;
    }

    @Contract(value = "_, _ -> new", pure = true)
    public static @NotNull ProcessedMessage createProcessedMessage(@NotNull List<String> clangFormatURLs, @NotNull @NlsContexts.PopupContent String message) {
      return new ProcessedMessage(clangFormatURLs, message);
    }
  }

  @Contract(pure = true)
  private static int _int(String num2) {
    int num;
    try {
      num = Integer.parseInt(num2);
    }
    catch (NumberFormatException ignore) {
      num = 0;
    }
    return num;
  }

  public static @NotNull ProcessedMessage processMessage(final @NotNull String message) {
    // "Error reading /p/.clang-format: bad key" gives the path list ["/p/.clang-format"] and HTML
    // with that path as a link, followed by ": bad key".
    if (message.startsWith(PARSE_START)) {
      final int pos = message.indexOf(": ");
      final String messageEnd = message.substring(pos);
      final String fileName = message.substring(PARSE_START.length(), pos).trim();
      ProcessedMessage processed = ProcessedMessage.createProcessedMessage(
        Collections.singletonList(fileName),
        new HtmlBuilder().append(PARSE_START).append(" ").appendLink(fileName, fileName).append(messageEnd).wrapWithHtmlBody().toString()
      );
      return processed;
    }

    if (message.startsWith(WRONG_CFG_START)) {
      // Text after the first colon is split on commas; each trimmed path is recorded and linked,
      // the first after a space and the rest after ", ".
      final int pos = message.indexOf(":");
      if (pos > 0) {
        final StringBuffer sb = new StringBuffer(message.substring(0, pos + 1));
        final List<String> paths = StringUtil.split(message.substring(pos + 1), ",");
        final boolean[] first = {true};
        final List<String> clangFormatURLs = new SmartList<>();
        paths.forEach(p -> {
          final String path = p.trim();
          clangFormatURLs.add(path);
          if (first[0]) {
            first[0] = false;
            sb.append(" ");
          }
          else {
            sb.append(", ");
          }
          sb.append(HtmlChunk.link(path, path));
        });
        ProcessedMessage processed = ProcessedMessage.createProcessedMessage(
          clangFormatURLs,
          new HtmlBuilder().append(sb.toString()).wrapWithHtmlBody().toString()
        );
        return processed;
      }
    }

    // Unrecognised messages keep their text and have no paths.
    ProcessedMessage processed = ProcessedMessage.createProcessedMessage(ContainerUtil.emptyList(), message);
    return processed;
  }

  @Override
  public @Nullable VirtualFile extractClangFormatFile(@NotNull String clangFormatExtendedContext) {
    // Null when the text carries no source comment line; otherwise the quoted source is resolved
    // through ClangFormatFileUtils.
    String formatSource = extractClangFormatSource(clangFormatExtendedContext);
    return formatSource == null ? null : ClangFormatFileUtils.getClangFormatFile(formatSource, false);
  }

  public static @Nullable String extractClangFormatSource(@NotNull String clangFormatExtendedContext) {
    // Without MULTILINE, ^ anchors at the very start, so only a first-line source comment matches;
    // "# ClangFormatConfigureSource: 'x'\nIndentWidth: 2" gives x.
    final Matcher matcher = CLANG_FORMAT_CONFIGURE_SOURCE.matcher(clangFormatExtendedContext);
    return matcher.find() ? matcher.group(1) : null;
  }

  /**
   * Group 1 is the quoted text; the line must end with a newline for the pattern to match.
   */
  private static final Pattern CLANG_FORMAT_CONFIGURE_SOURCE =
    Pattern.compile("^#\\s*ClangFormatConfigureSource:\\s*'([^']*)'\\s*\n.*");
}
