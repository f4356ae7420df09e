/*
 * Turns the diagnostics clangd published for the latest parse of one file into editor
 * highlighters. The framework calls doCollectInformation first and doApplyInformationToEditor
 * after it. Collection waits for the parse's three diagnostic futures (main, Clazy and the IDE's
 * clang-tidy checks) and keeps the ones the constructor's predicate accepts. It then converts
 * their LSP line/character positions to document offsets and passes them through
 * ClangdBridge.filterDiagnostics, together with the compile command's trustworthiness. Applying
 * removes the highlighters added earlier by a pass whose filter has the same class, stored in the
 * editor's user data, and adds one highlighter per diagnostic that has a range.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.annotator;

import com.intellij.codeHighlighting.TextEditorHighlightingPass;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.HighlighterLayer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdBridge;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdCompilationCommand;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Trustworthiness;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDiagnosticsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishTidyDiagnosticsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangParseResponse;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Shows in the editor the diagnostics clangd published for the latest parse of its file, Clazy's and the IDE's own clang-tidy
 * checks' (those the filter takes), each highlighter carrying its {@link HighlightInfo}. When the file's compile command is guessed or missing, its errors are left out
 * ({@link ClangdBridge#filterDiagnostics}) and only reported.
 */
public class ClangErrorsAnnotatorPass extends TextEditorHighlightingPass {
  private static final Logger LOG = Logger.getInstance(ClangErrorsAnnotatorPass.class);
  /**
   * Each of the three sequential waits in doCollectInformation gets this limit, in milliseconds,
   * which is 60 seconds apiece.
   */
  private static final long DIAGNOSTICS_TIMEOUT_MS = 60_000;
  // the highlighters each kind of pass (each factory's filter) added last to the editor
  private static final Key<Map<Class<?>, List<RangeHighlighter>>> HIGHLIGHTERS_KEY = Key.create("ClangErrorsAnnotatorPass.highlighters");

  private final @NotNull PsiFile myFile;
  private final @NotNull Editor myEditor;
  private final @NotNull Predicate<Diagnostic> myFilter;
  /**
   * This stays the empty list whenever collection returns early, so applying then removes the old
   * highlighters of this kind and adds none.
   */
  private @NotNull List<ClangDiagnostic> myDiagnostics = List.of();

  public ClangErrorsAnnotatorPass(@NotNull PsiFile file, @NotNull Editor editor, @NotNull Predicate<Diagnostic> filter) {
    super(file.getProject(), editor.getDocument());
    myFile = file;
    myEditor = editor;
    myFilter = filter;
  }

  @Override
  public void doCollectInformation(@NotNull ProgressIndicator progress) {
    VirtualFile vf = myFile.getVirtualFile();
    ClangLanguageService service = ClangLanguageServiceProvider.getIfStarted(myProject);
    // The file's parse is only asked for when the service has already started and the bridge says
    // clangd errors are shown for this file; otherwise parsed is null and nothing is collected.
    ClangParseResponse parsed = service != null && ClangdBridge.isClangdShowErrors(myProject, vf) ? service.getParsed(vf) : null;
    if (parsed == null) return;
    ClionPublishDiagnosticsParams published;
    ClionPublishDiagnosticsParams clazy;
    ClionPublishTidyDiagnosticsParams ourTidy;
    try {
      // The waits run in this order, and a failure of any one of them lands in the catch below,
      // which discards all three results.
      published = ClangUtils.waitForClangFuture(parsed.getDiagnostics(), DIAGNOSTICS_TIMEOUT_MS, "diagnostics");
      clazy = ClangUtils.waitForClangFuture(parsed.getClazyDiagnostics(), DIAGNOSTICS_TIMEOUT_MS, "Clazy diagnostics");
      ourTidy = ClangUtils.waitForClangFuture(parsed.getOurTidyDiagnostics(), DIAGNOSTICS_TIMEOUT_MS, "clang-tidy diagnostics");
    }
    catch (ExecutionException e) {
      LOG.warn("clangd's diagnostics of " + vf.getPath() + " failed", e);
      return;
    }
    // Without the main diagnostics nothing is collected, whereas a null Clazy or clang-tidy result
    // is simply skipped below.
    if (published == null) return;
    ClangdCompilationCommand command = service.getClangIdeFacade().getCompilationCommand(myProject, vf);
    // When no compile command is known, a default Trustworthiness built with(1) is passed on
    // rather than null.
    Trustworthiness trustworthiness = command != null ? command.getTrustworthiness() : new Trustworthiness().with(1);
    List<Diagnostic> all = new ArrayList<>(published.getDiagnostics());
    if (clazy != null) all.addAll(clazy.getDiagnostics());
    if (ourTidy != null) all.addAll(ourTidy.getDiagnostics());
    // The filter runs before conversion, so positions are converted only for diagnostics this pass
    // will show.
    List<ClangDiagnostic> diagnostics = ContainerUtil.map(ContainerUtil.filter(all, myFilter::test),
                                                          diagnostic -> toClangDiagnostic(diagnostic, myDocument));
    // Only what filterDiagnostics returns is kept, and that decides which errors reach the editor
    // given how the compile command was obtained.
    myDiagnostics = ClangdBridge.filterDiagnostics(myFile, trustworthiness, diagnostics);
  }

  @Override
  public void doApplyInformationToEditor() {
    Map<Class<?>, List<RangeHighlighter>> byKind = myEditor.getUserData(HIGHLIGHTERS_KEY);
    if (byKind == null) myEditor.putUserData(HIGHLIGHTERS_KEY, byKind = new HashMap<>());
    List<RangeHighlighter> added = new ArrayList<>();
    // The new list is registered under the filter's class before it is filled, and the list it
    // replaces is handed back here, so each kind of pass keeps exactly its own latest set.
    List<RangeHighlighter> previous = byKind.put(myFilter.getClass(), added);
    // Old highlighters of this kind are removed before the new ones are added, so repeated runs
    // never stack duplicates.
    if (previous != null) previous.forEach(myEditor.getMarkupModel()::removeHighlighter);
    for (ClangDiagnostic diagnostic : myDiagnostics) {
      TextRange range = diagnostic.getRange();
      // A diagnostic without a range gets no highlighter.
      if (range != null) {
        // The text attributes are null, so the highlighter applies no style itself; the
        // HighlightInfo set as its error-stripe tooltip carries the severity and the message.
        RangeHighlighter highlighter = myEditor.getMarkupModel().addRangeHighlighter(range.getStartOffset(), range.getEndOffset(),
                                                                                     HighlighterLayer.ADDITIONAL_SYNTAX, null,
                                                                                     HighlighterTargetArea.EXACT_RANGE);
        added.add(highlighter);
        highlighter.setErrorStripeTooltip(HighlightInfo.newHighlightInfo(HighlightInfoType.INFORMATION).range(range)
                                            .severity(diagnostic.getSeverity()).descriptionAndTooltip(diagnostic.getMessage()).create());
      }
    }
  }

  /** What the pass shows, once it collected it. */
  public @NotNull List<ClangDiagnostic> getDiagnostics() {
    return myDiagnostics;
  }

  /** Tells (in the log) of an error of the file that is not shown, its compile command being guessed. */
  public static void reportSuppressed(@NotNull PsiFile file, @NotNull ClangDiagnostic diag) {
    LOG.info("clangd error in " + file.getName() + " not shown, its compile command being guessed: " + diag.getMessage());
  }

  private static @NotNull ClangDiagnostic toClangDiagnostic(@NotNull Diagnostic diagnostic, @NotNull Document document) {
    // Error maps to ERROR, Warning to WARNING, and Information to WEAK_WARNING; Hint or a missing
    // severity falls through to INFORMATION.
    HighlightSeverity severity = diagnostic.getSeverity() == DiagnosticSeverity.Error ? HighlightSeverity.ERROR
                                 : diagnostic.getSeverity() == DiagnosticSeverity.Warning ? HighlightSeverity.WARNING
                                 : diagnostic.getSeverity() == DiagnosticSeverity.Information ? HighlightSeverity.WEAK_WARNING
                                 : HighlightSeverity.INFORMATION;
    // Both ends go through offset(), so a range that reaches past the document is clamped rather
    // than thrown.
    TextRange range = new TextRange(offset(diagnostic.getRange().getStart(), document), offset(diagnostic.getRange().getEnd(), document));
    return new ClangDiagnostic(diagnostic.getMessage(), severity, range);
  }

  private static int offset(@NotNull Position position, @NotNull Document document) {
    // A line past the last one maps to the end of the text.
    if (position.getLine() >= document.getLineCount()) return document.getTextLength();
    return Math.min(document.getLineStartOffset(position.getLine()) + position.getCharacter(), document.getLineEndOffset(position.getLine()));
  }
}
