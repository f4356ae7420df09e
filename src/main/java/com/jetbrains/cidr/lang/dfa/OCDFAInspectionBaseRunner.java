package com.jetbrains.cidr.lang.dfa;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.LineColumn;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.rml.dfa.RMLOptions;
import com.intellij.rml.dfa.atttributes.Attribute;
import com.intellij.rml.dfa.atttributes.DFATuple;
import com.intellij.rml.dfa.atttributes.Location;
import com.intellij.rml.dfa.summaries.SummaryEvaluationObserver;
import com.intellij.rml.dfa.ui.DummyThreadCallback;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider;
import com.jetbrains.cidr.lang.daemon.clang.clangd.OpenRequestId;
import com.jetbrains.cidr.lang.daemon.clang.clangd.SimpleOpenRequestId;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdLanguageService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionDFATuple;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDFAInputsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangParseResponse;
import com.jetbrains.cidr.lang.dfa.attributes.DFATuplesResult;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the data-flow inspection runners share: the input tuples of files, as clangd gives them, and their evaluation. */
public abstract class OCDFAInspectionBaseRunner {
  /**
   * Shared by the runners; a parse that fails for a reason other than a timeout is logged here as
   * a warning.
   */
  public static final Logger LOG = Logger.getInstance(OCDFAInspectionBaseRunner.class);

  /** In tests: the holder the problems go to, whatever file is inspected. */
  public static final Key<ProblemsHolder> TEST_PROBLEMS_HOLDER = Key.create("DFA_TEST_PROBLEMS_HOLDER");

  /** In tests: the files analysed together, in place of the one inspected. */
  public static final Key<List<VirtualFile>> TEST_SCOPE = Key.create("DFA_TEST_SCOPE");

  // how long clangd may take to parse a file, and to send the tuples after the parse's diagnostics (it sends none for some files)
  private static final long PARSE_TIMEOUT_MS = 60_000;
  private static final long TUPLES_TIMEOUT_MS = 2_000;

  // "<file>:<start offset>-<end offset>": a value naming a place in the code, the file relative to the parsed file's folder
  private static final Pattern LOCATION = Pattern.compile("(.+):(\\d+)-(\\d+)");

  /**
   * The tuples clangd published for the latest parse of each of [files] (a file nobody opened is opened for it), by function
   * (null: call-graph and global tuples). Values naming a place in the code get their location.
   */
  public static @NotNull MultiMap<Attribute, DFATuple> getDFAInput(@NotNull List<VirtualFile> files, @NotNull Project project, boolean batch) {
    MultiMap<Attribute, DFATuple> input = new MultiMap<>();
    ClangLanguageService service = ClangLanguageServiceProvider.getOrStart(project);
    // Only clangd publishes tuples, so with any other language service the input stays empty.
    if (!(service instanceof ClangdLanguageService)) return input;
    for (VirtualFile file : files) {
      ClionPublishDFAInputsParams received = receiveTuples((ClangdLanguageService)service, file);
      // A file whose parse or tuples time out or fail adds nothing, and the other files are still
      // read.
      if (received == null || received.getTuples() == null) continue;
      File folder = new File(file.getPath()).getParentFile();
      // Source texts keyed by canonical path, so each file named by a location is read at most
      // once per parsed file.
      Map<String, String> texts = new HashMap<>();
      for (ClionDFATuple tuple : received.getTuples()) {
        // An empty function name is the null key, which holds the call-graph and global tuples.
        Attribute function = tuple.getFunction().isEmpty() ? null : attribute(tuple.getFunction(), folder, texts);
        input.putValue(function, new DFATuple(ContainerUtil.map(tuple.getAttributes(), value -> attribute(value, folder, texts)), tuple.getRelation()));
      }
    }
    return input;
  }

  /**
   * Opens the file in clangd only if it has no parse yet, and closes it again only in that case.
   */
  private static @Nullable ClionPublishDFAInputsParams receiveTuples(@NotNull ClangdLanguageService service, @NotNull VirtualFile file) {
    OpenRequestId request = null;
    try {
      ClangParseResponse parsed = service.getParsed(file);
      if (parsed == null) {
        request = new SimpleOpenRequestId("DFA");
        service.notifyDocumentOpened(file, request);
        long deadline = System.currentTimeMillis() + PARSE_TIMEOUT_MS;
        // Polls every 20 ms until the parse appears or PARSE_TIMEOUT_MS has passed.
        while ((parsed = service.getParsed(file)) == null) {
          if (System.currentTimeMillis() > deadline) return null;
          Thread.sleep(20);
        }
      }
      // Waits for the diagnostics first: the tuples follow them, so TUPLES_TIMEOUT_MS counts from
      // there.
      parsed.getDiagnostics().get(PARSE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
      return parsed.getDFAInput().get(TUPLES_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }
    catch (TimeoutException e) {
      // Timeouts are not logged, since clangd sends no tuples for some files.
      return null;
    }
    catch (InterruptedException | ExecutionException e) {
      LOG.warn("No DFA tuples for " + file.getPath(), e);
      return null;
    }
    finally {
      // Closes only what this call opened, whether it returns normally or not.
      if (request != null) service.notifyDocumentClosed(file, request);
    }
  }

  private static @NotNull Attribute attribute(@NotNull String value, @NotNull File folder, @NotNull Map<String, String> texts) {
    Matcher match = LOCATION.matcher(value);
    // A value that names no place keeps its text and gets no location.
    if (!match.matches()) return new Attribute(value, null);
    File source = new File(match.group(1));
    // A relative path is taken from the parsed file's folder.
    if (!source.isAbsolute()) source = new File(folder, match.group(1));
    if (!source.isFile()) return new Attribute(value, null);
    try {
      String path = source.getCanonicalPath();
      String text = texts.get(path);
      if (text == null) texts.put(path, text = FileUtil.loadFile(source));
      int start = Integer.parseInt(match.group(2));
      LineColumn position = StringUtil.offsetToLineColumn(text, Math.min(start, text.length()));
      // The text is rebuilt on the canonical path, so one place spelled by different relative
      // paths gives equal attributes. Line and column are those of the start offset. The start is
      // clamped to the text length, so start 15 in a 10-character text counts as offset 10.
      return new Attribute(path + ":" + start + "-" + match.group(3),
                           new Location(path, start, Integer.parseInt(match.group(3)), position.line, position.column, 0));
    }
    catch (IOException e) {
      return new Attribute(value, null);
    }
  }

  /**
   * The problems the analyses find in [input]; null if [timeLimit] (ms, negative: none) ran out. Each function is given
   * [perFunctionTimeLimit] ms; [parallelism] functions are evaluated at once.
   */
  public static @Nullable DFATuplesResult computeDFA(@NotNull MultiMap<Attribute, DFATuple> input, @NotNull Project project, long timeLimit,
                                                     long perFunctionTimeLimit, int parallelism, @NotNull SummaryEvaluationObserver observer) {
    return new CppSummaryEvaluator(project, new RMLOptions(Collections.emptyMap()), input, perFunctionTimeLimit, timeLimit, parallelism, observer)
      .evaluate(perFunctionTimeLimit, timeLimit, new DummyThreadCallback());
  }
}
