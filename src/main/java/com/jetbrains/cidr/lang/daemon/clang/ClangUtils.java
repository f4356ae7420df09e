/*
 * Builds the compile commands the IDE sends to clangd, and holds small helpers around clangd.
 * getCompilationCommand turns a ResolveInfo into a CLionCompilationInfo. createCompilationCommand
 * and addCompilerSwitches then pass the project's compiler switches through a fixed chain of
 * filters and additions: MSVC translation, language standard, target triple, CUDA, and user flags
 * last. They pair the result with the predefined-macro text from preparePreprocessorDefines.
 * Per-project Boolean user-data keys override clangd settings for on/off decisions, and a null
 * value means not forced. Other helpers find the bundled or custom clangd and its headers,
 * including under WSL, where the clangd revision is read once and cached; they also wait on and
 * log clangd futures, count preamble lines and find identifier ranges.
 */
package com.jetbrains.cidr.lang.daemon.clang;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.trustedProjects.TrustedProjects;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.SystemInfoRt;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.LineColumn;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettingsChangeEvent;
import com.intellij.psi.codeStyle.CodeStyleSettingsListener;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.CidrLogService;
import com.jetbrains.cidr.CidrPathManager;
import com.jetbrains.cidr.PredefinedVariables;
import com.jetbrains.cidr.lang.CLanguageKind;
import com.jetbrains.cidr.lang.CUDALanguageKind;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.OCLanguageStandard;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdBridge;
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangDaemonContext;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdCompilationCommand;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdLanguageServiceProvider;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Cpp20ModulesContext;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Trustworthiness;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionCompileCommandParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangRequestsHelper;
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettings;
import com.jetbrains.cidr.lang.inspections.ClangTidyCheckOption;
import com.jetbrains.cidr.lang.settings.FileExtensionPair;
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder;
import com.jetbrains.cidr.lang.util.ClangdCommonUtil;
import com.jetbrains.cidr.lang.workspace.OCCompilerSettings;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurations;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.cidr.lang.workspace.compiler.CUDAToolkitInfo;
import com.jetbrains.cidr.lang.workspace.compiler.ClangClCompilerKind;
import com.jetbrains.cidr.lang.workspace.compiler.ClangSwitchBuilder;
import com.jetbrains.cidr.lang.workspace.compiler.GCCCompilerKind;
import com.jetbrains.cidr.lang.workspace.compiler.MSVCCompilerKind;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerFeatures;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind;
import com.jetbrains.cidr.lang.workspace.compiler.UnknownCompilerKind;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.cidr.util.CidrConcurrentUtilsKt;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.lsp4j.jsonrpc.JsonRpcException;
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.annotations.Unmodifiable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Every shown member is static; the only mutable shared state is the cached clangd revision and
 * the WSL copy flag.
 */
public final class ClangUtils {
  public static final @NotNull String CLANG_UNUSED_INCLUDE_DIAG_ID = "clion_unused_include";
  /**
   * getCustomClangdPath looks this name up first as a JVM system property, then as an environment
   * variable. Whichever is set first is used as the clangd path as is, with no existence check.
   */
  @NonNls public static final String CLANGD_PATH = "CLANGD_PATH";
  /**
   * addQobjectDefsDirectories looks for this substring in the header search paths; any path
   * containing it turns on the extra Qt include directories.
   */
  @NonNls public static final String QT_CORE = "QtCore";
  /**
   * Windows path prefix for WSL file shares, in forward-slash form. getSystemIndependentUNCPrefix
   * picks between it and the localhost form, and the UNC helpers below accept either.
   */
  @NonNls public static final String SYSTEM_INDEPENDENT_UNC_PREFIX = "//wsl$/";
  @NonNls public static final String SYSTEM_INDEPENDENT_WSL_LOCALHOST_PREFIX = "//wsl.localhost/";
  /**
   * Default Linux-side mount root for Windows drives inside WSL.
   */
  @NonNls public static final String DEFAULT_WSL_MNT_PATH = "/mnt/";
  @NonNls public static final String CLION_CUSTOM_CDB_NAME = "clion_compile_commands.json";

  // Group 3 holds the clangd revision
  public static final Pattern VERSION_PATTERN = Pattern.compile("clangd version ([\\d.]+)(?:git|svn)?(?: \\((.*) (.*) based on LLVM (.*) revision\\))?.*", Pattern.DOTALL);
  /**
   * The WSL-side clangd directory is WSL_CLANGD_DIR_BASE_PATH followed directly by the detected
   * revision. While no revision is known it is just "/tmp/clangd".
   */
  public static final String WSL_CLANGD_DIR_PARENT_PATH = "/tmp";
  public final static String WSL_CLANGD_DIR_BASE_PATH = WSL_CLANGD_DIR_PARENT_PATH + "/clangd";
  /**
   * Per-project overrides read by detectArchitecture, detectOS and detectEnvironment. A non-null
   * value is used verbatim as that part of the target triple, and macro-based detection is
   * skipped.
   */
  public static final Key<String> CLANGD_ARCHITECTURE = Key.create("CLANGD_ARCHITECTURE");
  public static final Key<String> CLANGD_OS = Key.create("CLANGD_OS");
  public static final Key<String> CLANGD_ENVIRONMENT = Key.create("CLANGD_ENVIRONMENT");
  /**
   * Per-project fallback standards used by getFallbackLanguageStandard when neither compiler
   * features nor switches name a standard. When unset, the latest C or C++ standard is used.
   */
  public static final Key<OCLanguageStandard> CLANGD_C_LANGUAGE_STANDARD = Key.create("CLANGD_C_LANGUAGE_STANDARD");
  public static final Key<OCLanguageStandard> CLANGD_CXX_LANGUAGE_STANDARD = Key.create("CLANGD_CXX_LANGUAGE_STANDARD");
  /**
   * Process-wide clangd revision cache. It stays "" until getWslClangdDirPath parses one from the
   * bundled clangd's version output, so every call retries detection until one succeeds.
   */
  private static @NotNull final AtomicReference<String> clangdRevision = new AtomicReference<>("");

  public static @NotNull final Logger LOG = Logger.getInstance(ClangUtils.class.getName());

  /**
   * Options that take their path in the next argument, matched exactly. getPathOptInfo checks this
   * list before the prefix list, so an exact "-include" or "-isysroot" is NextWithPath, not
   * ThisWithPath.
   */
  @NonNls private static final String[] ourPathOpts =
    {"--include-directory",
      "--include-directory-after",
      "--include-prefix",
      "--include-with-prefix",
      "--include-with-prefix-after",
      "--include-with-prefix-before",
      "--imacros",
      "--include",
      "-imacros",
      "-include",
      "-isysroot"};

  /**
   * Options whose path is glued onto the option itself, matched by prefix. The first matching
   * prefix wins, and its text becomes PathOptInfo.opt, which addPreparedCompilerOptions keeps
   * while converting only the rest.
   */
  @NonNls private static final String[] ourPrefixPathOpts =
    {"-I",
      "--include-directory=",
      "-F",
      "-idirafter",
      "--include-directory-after=",
      "-iframework",
      "-iquote",
      "-isystem",
      "-iprefix",
      "--include-prefix=",
      "-iwithprefix",
      "--include-with-prefix-after=",
      "--include-with-prefix=",
      "-iwithprefixbefore",
      "--include-with-prefix-before=",
      "-isysroot",
      "-iwithsysroot",
      "-imacros",
      "--imacros=",
      "-include",
      "--include=",
      "-fmodule-map-file=",
      "-fcpp20-module-map-file=",
      "-fprebuilt-module-path="};

  /**
   * Digit counts used to split _MSC_FULL_VER into major and minor in detectEnvironment; the rest
   * of the digits become the build part.
   */
  private static final int MSVC_MAJOR_LENGTH = 2;
  private static final int MSVC_MINOR_LENGTH = 2;
  /**
   * Matches MSVC-style single warning switches such as "-wd4996", "-we4996" or "-w14996": w or W,
   * then a level 0 to 4 or d or e, then exactly four digits.
   */
  private static final Pattern VS_WARNINGS = Pattern.compile("^-[wW](?:[0-4]|d|e)[0-9]{4}$");

  /**
   * Forcing keys stored in project user data: TRUE or FALSE overrides the matching setting, and
   * null means follow settings. hasKey and getKey read them.
   */
  private static final Key<Boolean> CLANGD_ON = Key.create("CLANGD_ON");
  private static final Key<Boolean> CLANGD_INDEXER_ON = Key.create("CLANGD_INDEXER_ON");
  private static final Key<Boolean> CLANGD_STATELESS_INDEXER_ON = Key.create("CLANGD_STATELESS_INDEXER_ON");
  private static final Key<Boolean> CLANGD_CLANG_TIDY_ON = Key.create("CLANG_TIDY_VIA_CLANGD_ON");
  private static final Key<Boolean> CLANGD_NAVIGATION_ON = Key.create("CLANGD_NAVIGATION_ON");
  private static final Key<Boolean> CLANGD_PARAMETER_INFO_ON = Key.create("CLANGD_PARAMETER_INFO_ON");

  /**
   * While this is true, clangdCopyInWslExists reports false, whatever is on disk.
   */
  private static final AtomicBoolean copyToWSLInProgress = new AtomicBoolean(false);

  /**
   * Outside unit tests, clangd may only run for trusted projects. In tests only an explicit TRUE
   * under CLANGD_ON allows it, so an unset key means not allowed.
   */
  public static boolean isClangdAllowed(@NotNull Project project) {
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      return TrustedProjects.isProjectTrusted(project);
    }
    else {
      return project.getUserData(CLANGD_ON) == Boolean.TRUE;
    }
  }

  /**
   * The leading space means only a define line whose macro name starts with these names matches,
   * e.g. "#define __has_include(x) ...".
   */
  private static boolean isBlacklistedPPDefine(@NotNull String macro) {
    return macro.contains(" __has_include") ||
           macro.contains(" __has_cpp_attribute");
  }

  /**
   * Removes the defines rejected by isBlacklistedPPDefine; the returned list is unmodifiable, so
   * callers must copy before editing.
   */
  @Unmodifiable
  private static @NotNull List<String> filterPPDefines(@NotNull List<String> defines) {
    return ContainerUtil.filter(defines, define -> !isBlacklistedPPDefine(define));
  }

  /**
   * Splits on single spaces and lets double quotes group text that contains spaces. Text right
   * before an opening quote is glued to the quoted part, so -I"a b" c gives ["-Ia b", "c"]. Quotes
   * cannot be escaped, and only the space character separates arguments, so tabs stay inside
   * arguments.
   */
  public static @NotNull List<String> splitCommandLine(@NotNull String commandLine) {
    final ArrayList<String> args = new ArrayList<>();
    int argStart = 0;
    boolean inQuotes = false;
    String beforeQuote = "";

    for (int i = 0; i < commandLine.length(); ++i) {
      if (inQuotes) {
        if (commandLine.charAt(i) == '"') {
          // The closing quote ends the argument at once. Text right after it starts a new
          // argument: a "b c"d gives ["a", "b c", "d"].
          args.add(beforeQuote + commandLine.substring(argStart, i));
          argStart = i + 1;
          inQuotes = false;
        }
      }
      else {
        if (commandLine.charAt(i) == '"') {
          beforeQuote = commandLine.substring(argStart, i);
          argStart = i + 1;
          inQuotes = true;
        }
        else if (commandLine.charAt(i) == ' ') {
          final String newArg = commandLine.substring(argStart, i);
          // Runs of spaces produce empty pieces, which are skipped here.
          if (!StringUtil.isEmptyOrSpaces(newArg)) {
            args.add(newArg);
          }
          argStart = i + 1;
        }
      }
    }

    // Flushes the last argument, which is not followed by a separator.
    if (argStart < commandLine.length()) {
      final String newArg = commandLine.substring(argStart);
      if (!StringUtil.isEmptyOrSpaces(newArg)) {
        args.add(newArg);
      }
    }
    return args;
  }

  /**
   * Gathers the compiler settings for the resolve root and language kind into one value, using
   * placeholders when a part is missing: UnknownCompilerKind, an executable named "unknown", and
   * an empty working directory, which later resolves against the JVM's current directory. Returns
   * null only when resolveInfo is null.
   */
  private static @Nullable CLionCompilationInfo getCLionCompilationInfo(@NotNull Project project, @Nullable ResolveInfo resolveInfo) {
    if (resolveInfo == null) return null;

    final OCResolveConfiguration configuration = resolveInfo.configuration;
    final VirtualFile root = resolveInfo.root;
    final OCLanguageKind languageKind = resolveInfo.languageKind;
    final OCCompilerSettings compilerSettings = configuration.getCompilerSettings(languageKind,
                                                                                  root);
    final OCCompilerKind compilerKind = compilerSettings.getCompilerKind() != null ?
      compilerSettings.getCompilerKind() : UnknownCompilerKind.INSTANCE;

    final File compilerExecutable =
      compilerSettings.getCompilerExecutable() != null ? compilerSettings.getCompilerExecutable() : new File("unknown");

    final File compilerWorkingDir = compilerSettings.getCompilerWorkingDir() != null ?
                                    compilerSettings.getCompilerWorkingDir() : new File("");

    final List<HeadersSearchPath> headerPaths = compilerSettings.getHeadersSearchPaths();
    return new CLionCompilationInfo(project, configuration, compilerSettings, compilerKind,
                                    compilerExecutable, compilerWorkingDir, root, headerPaths,
                                    languageKind, resolveInfo.guessed);
  }

  /**
   * Prefers the C++ settings' header paths, then the C settings', then the first non-empty list
   * among all compiler settings. Returns an empty list when none has paths.
   */
  private static @NotNull List<HeadersSearchPath> findHeadersSearchPaths(@NotNull OCResolveConfiguration config) {
    List<HeadersSearchPath> headersSearchPaths = config.getCompilerSettings(CLanguageKind.CPP).getHeadersSearchPaths();
    if (!headersSearchPaths.isEmpty()) {
      return headersSearchPaths;
    }
    headersSearchPaths = config.getCompilerSettings(CLanguageKind.C).getHeadersSearchPaths();
    if (!headersSearchPaths.isEmpty()) {
      return headersSearchPaths;
    }
    return config.getAllCompilerSettings()
      .map(it -> it.getHeadersSearchPaths())
      .filter(it -> !it.isEmpty())
      .findFirst().orElse(Collections.emptyList());
  }

  /**
   * Uses the preselected or most suitable configuration among all workspace configurations; null
   * when there is none.
   */
  private static @Nullable OCResolveConfiguration getAnyResolveConfiguration(@NotNull Project project) {
    final var configs = OCWorkspace.getInstance(project).getConfigurations();
    return OCResolveConfigurations.findPreselectedOrSuitableConfiguration(project, configs).first;
  }

  /**
   * Null means no resolve configuration exists; an empty list means one exists but has no header
   * paths.
   */
  public static @Nullable List<HeadersSearchPath> headerSearchPathsForProject(@NotNull Project project) {
    OCResolveConfiguration config = getAnyResolveConfiguration(project);
    return config != null ? findHeadersSearchPaths(config) : null;
  }

  /**
   * Only the classification is kept; getPathOptInfo also returns the matched option text.
   */
  @VisibleForTesting
  public static @NotNull PathOptType getPathOptType(@NotNull String option) {
    return getPathOptInfo(option).type;
  }

  /**
   * Classifies one argument. Examples: "-include" gives NextWithPath, "-isystem/usr/inc" gives
   * ThisWithPath with opt "-isystem", and "-O2" gives NotAPathOpt with opt "-O2".
   */
  public static @NotNull PathOptInfo getPathOptInfo(@NonNls @NotNull String option) {
    // "-I-" starts with the "-I" prefix but carries no path, so it is excluded before the prefix
    // scan.
    if (option.equals("-I-")) return new PathOptInfo(PathOptType.NotAPathOpt, "-I-");

    // Exact matches come first, so an option that is in both lists, like "-imacros", counts as
    // NextWithPath when it stands alone.
    for (String ourPathOpt : ourPathOpts) {
      if (option.equals(ourPathOpt)) return new PathOptInfo(PathOptType.NextWithPath, ourPathOpt);
    }

    for (String ourPrefixPathOpt : ourPrefixPathOpts) {
      if (option.startsWith(ourPrefixPathOpt)) {
        return new PathOptInfo(PathOptType.ThisWithPath, ourPrefixPathOpt);
      }
    }

    return new PathOptInfo(PathOptType.NotAPathOpt, option);
  }

  /**
   * ThisWithPath: the path is glued to the option. NextWithPath: the path is the next argument.
   * NotAPathOpt: no path is involved.
   */
  public enum PathOptType {
    ThisWithPath,
    NextWithPath,
    NotAPathOpt
  }

  /**
   * The matched option text, or the whole argument for NotAPathOpt, together with its
   * classification.
   */
  public static final class PathOptInfo {
    public final @NotNull PathOptType type;
    public final @NlsSafe @NotNull String opt;

    public PathOptInfo(@NotNull PathOptType type,
                       @NlsSafe @NotNull String opt) {
      this.type = type;
      this.opt = opt;
    }
  }

  /**
   * Copies original into transformed, converting path values for the target system. Under WSL
   * paths go through fixWslPathWhenRequired; otherwise they get system-dependent separators.
   * "-std:x" becomes "-std=x". On Windows, ["-include", "/a/p.h", "-std:c++17", "-I/a/b"] becomes
   * ["-include", "\a\p.h", "-std=c++17", "-I\a\b"].
   */
  private static void addPreparedCompilerOptions(@NotNull List<String> transformed,
                                                 @NotNull List<String> original,
                                                 ClangUrlConverter converter) {
    boolean nextIsPathOption = false;

    for (String option : original) {
      // The previous argument was a NextWithPath option, so this whole argument is a path and no
      // option checks are made on it.
      if (nextIsPathOption) {
        if (converter.isWslMode()) {
          option = converter.fixWslPathWhenRequired(option);
        }
        else {
          option = FileUtil.toSystemDependentName(option);
        }
        nextIsPathOption = false;
      }
      else if (option.startsWith("-std:")) {
        option = option.replaceFirst(":", "=");
      }
      else {
        // A NotAPathOpt argument falls through the switch and is copied unchanged.
        final PathOptInfo optInfo = getPathOptInfo(option);
        switch (optInfo.type) {
          case NextWithPath -> {
            nextIsPathOption = true;
          }
          case ThisWithPath -> {
            if (converter.isWslMode()) {
              // Only the part after the matched prefix is a path, so the prefix is kept and just
              // the remainder is converted.
              option = optInfo.opt + converter.fixWslPathWhenRequired(option.substring(optInfo.opt.length()));
            }
            else {
              option = FileUtil.toSystemDependentName(option);
            }
          }
        }
      }

      // Every argument is copied once, so transformed grows by exactly original.size().
      transformed.add(option);
    }
  }

  /**
   * Builds the clangd compile command for a file. Returns null when resolveInfo is null or the
   * command cannot be created. A user-defined command registered with putCustomCommand, keyed by
   * file path, replaces the generated options. Otherwise the options are the executable, flags
   * that turn off standard includes and libraries, IDE macros, the prepared project switches, the
   * macros file, optional C++20 module flags, "--" and the entry file path.
   */
  public static @Nullable ClangdCompilationCommand getCompilationCommand(@NotNull ClangUrlConverter converter,
                                                                         @NotNull Project project,
                                                                         @NotNull VirtualFile file,
                                                                         @NonNls @NotNull String pathToMacrosFile,
                                                                         @NotNull Cpp20ModulesContext cpp20Paths,
                                                                         @Nullable ResolveInfo resolveInfo) {
    // Null only when resolveInfo is null; the warning goes out once and only at warn debug level
    // or above.
    final CLionCompilationInfo ccInfo = getCLionCompilationInfo(project, resolveInfo);
    if (ccInfo == null) {
      if (ClangDebugLevel.isWarnOrMore()) {
        CidrLogService.logOnce(Level.WARNING, "Failed to get or create compile command for file " + file.getPath());
      }
      return null;
    }

    Trustworthiness trustworthiness = new Trustworthiness();

    // A guessed configuration is marked through with(2); a user-defined command later resets this.
    if (ccInfo.isGuessed()) trustworthiness = trustworthiness.with(2);

    // Uses the host compiler kind when the compiler features name one, so a CUDA build with an
    // MSVC host compiler counts as MSVC here.
    final OCCompilerKind compKind = getCompilerKind(ccInfo);

    // && binds tighter than ||, so MSVC builds read one registry key and all other compilers read
    // the other.
    final boolean usePredefines = compKind == MSVCCompilerKind.INSTANCE && Registry.is("clion.clang.clangd.use.predefines.msvc") ||
                                  compKind != MSVCCompilerKind.INSTANCE && Registry.is("clion.clang.clangd.use.predefines");

    final ClangCompilationCommand clangCommand;
    try {
      // Passing false makes the entry file the resolve root, not the input file; a header is
      // therefore parsed through the root it was resolved with.
      clangCommand = createCompilationCommand(converter, file, ccInfo,
                                              false, usePredefines);
    }
    catch (IOException ex) {
      LOG.error("Failed to get or create compile command for file " + file.getPath(), ex);
      return null;
    }

    // The entry file URI is computed before any user command, which may replace it below.
    String entryFileUri = converter.toUri(clangCommand.entryFile);

    final List<String> compilerOptions = new ArrayList<>();

    final Map<String, List<String>> userCompilationCommands = project.getUserData(ClangDaemonContext.USER_DEFINED_COMPILATION_COMMANDS);

    final boolean isHeader = ClangdBridge.isHeaderFile(project, clangCommand.inputFile);
    final boolean isWsl = converter.isWslMode();

    List<String> userDefinedCommand = null;
    if (userCompilationCommands != null) {
      // The lookup key is the input file's VirtualFile path. A header with no entry of its own
      // falls back to the shared "UseThisCommandToParseHeaders" entry.
      userDefinedCommand = userCompilationCommands.get(clangCommand.inputFile.getPath());
      if (userDefinedCommand == null && isHeader) {
        userDefinedCommand = userCompilationCommands.get("UseThisCommandToParseHeaders");
      }
    }


    if (userDefinedCommand == null) {
      // The executable from createCompilationCommand: "clang" or "clang++" for MSVC and clang-cl,
      // otherwise the configured compiler's absolute path.
      compilerOptions.add(FileUtil.toSystemDependentName(clangCommand.compilerExecutable));

      // These switch off clang's default system include and library lookup, so headers are found
      // only through the paths in the options built here.
      compilerOptions.add("-nostdinc");
      compilerOptions.add("-nostdlib");
      compilerOptions.add("-nocudalib");
      compilerOptions.add("-nostdlibinc");

      if (Registry.is("clion.clang.clangd.use.builtin.includes")) {
        compilerOptions.add("-ibuiltininc"); // Makes the include path explicit
      }
      // Clang driver option spelled "-ccc-no-implicit-pch-or-pth", passed as is.
      compilerOptions.add("-ccc-no-implicit-pch-or-pth");

      // One define per IDE variable V, formatted as "-D__V__=<version>L", where the version is
      // PredefinedVariables.getVersionNumber().
      final List<String> ideMacros = ContainerUtil.map(PredefinedVariables
                                                         .getIDEVariables(),
                                                       variable -> String.format("-D__%s__=%sL", variable,
                                                                                 PredefinedVariables.getVersionNumber()));
      compilerOptions.addAll(ideMacros);

      // Path conversion for WSL or Windows happens here, after the generated flags, so those flags
      // are never rewritten.
      addPreparedCompilerOptions(compilerOptions, clangCommand.compilerOptions, converter);

      // An empty converted path skips the option. Otherwise the path is glued on, as in
      // "-imacros/path", which matches the "-imacros" prefix form.
      final String macroFile = converter.path2ClangdPath(new File(pathToMacrosFile), false);
      if (!macroFile.isEmpty()) compilerOptions.add("-imacros" + macroFile);


      // Module flags are added only when all three module paths are non-empty. Each -Xclang passes
      // the following option straight to the clang frontend, and the prebuilt-module path re-adds
      // the kind that filterOutErroneousFlags strips from project switches.
      if (!cpp20Paths.modulesCachePath.isEmpty() && !cpp20Paths.moduleMapPath.isEmpty() && !cpp20Paths.cpp20ModuleMapPath.isEmpty()) {
        compilerOptions.add("-fmodules");
        compilerOptions.add("-fcxx-modules");
        compilerOptions.add("-fno-implicit-module-maps");
        compilerOptions.add("-fno-builtin-module-map");

        String moduleCachePath = converter.fixWslPathWhenRequired(cpp20Paths.modulesCachePath);
        compilerOptions.add("-fprebuilt-module-path=" + moduleCachePath);

        compilerOptions.add("-Xclang");
        String moduleMapPath = converter.fixWslPathWhenRequired(cpp20Paths.moduleMapPath);
        compilerOptions.add("-fmodule-map-file=" + moduleMapPath);

        compilerOptions.add("-Xclang");
        String cpp20ModuleMapPath = converter.fixWslPathWhenRequired(cpp20Paths.cpp20ModuleMapPath);
        compilerOptions.add("-fcpp20-module-map-file=" + cpp20ModuleMapPath);

        compilerOptions.add("-Xclang");
        compilerOptions.add("-fallow-pcm-with-compiler-errors");
      }

      // "--" ends option parsing, so the entry path that follows is read as an input even if it
      // begins with "-".
      compilerOptions.add("--");

      // Turn the entry file URI back into a path
      String path = URI.create(entryFileUri).getPath();
      if (SystemInfo.isWindows && !converter.isWslMode() && path.startsWith("/")) path = path.substring(1);
      compilerOptions.add(path);
    }
    else {
      // The user command is used verbatim and none of the generated options are added.
      compilerOptions.addAll(userDefinedCommand);

      if (!compilerOptions.isEmpty()) {
        final String userEntryFile = compilerOptions.get(compilerOptions.size() - 1);
        // The last element of a user command is taken as the entry file only when it exists on
        // disk; otherwise the root's URI computed above stays.
        if (Files.exists(Paths.get(userEntryFile))) {
          entryFileUri = converter.toUri(new File(userEntryFile), false);
        }
      }

      // A user-defined command always gets a fresh Trustworthiness, even when the configuration
      // was guessed.
      trustworthiness = new Trustworthiness();
    }

    // An empty define text is sent as null rather than "".
    String macroDefinitions = StringUtil.isNotEmpty(clangCommand.preprocessorDefines) ? clangCommand.preprocessorDefines : null;

    String workingDir = clangCommand.workingDir;
    // Under WSL the working directory is sent as a URI built from its forward-slash form;
    // otherwise it is the plain absolute path string.
    if (isWsl) {
      workingDir = FileUtil.toSystemIndependentName(workingDir);
      workingDir = converter.toUri(new File(workingDir), false);
    }

    // The input file and entry file go as URIs. The input differs from the entry when a header is
    // parsed through its root.
    final ClionCompileCommandParams compileCommandParams =
      new ClionCompileCommandParams(converter.toUri(clangCommand.inputFile), entryFileUri,
                                    workingDir,
                                    compilerOptions, "/dev/null", usePredefines);
    return new ClangdCompilationCommand(compileCommandParams, macroDefinitions, trustworthiness);
  }

  public static boolean isFromIncludedFile(@NotNull ClangDiagnostic diag) {
    // Matches only messages that begin exactly with this text; a null message yields false through
    // StringUtil.startsWith.
    return StringUtil.startsWith(diag.getMessage(), "In included file:");
  }

  /**
   * Builds the project-side part of a command: the executable, the switch list and the define
   * text. Throws ProcessCanceledException if the project is disposed. Switches come in a fixed
   * order: compiler switches, Qt macro directories, header search paths and implicit includes,
   * then "-ferror-limit=0", which lifts clang's cap on reported errors.
   */
  private static @NotNull ClangCompilationCommand createCompilationCommand(@NotNull ClangUrlConverter converter,
                                                                           @NotNull VirtualFile inputVirtualFile,
                                                                           @NotNull CLionCompilationInfo info,
                                                                           boolean useInputFileAsEntryFile,
                                                                           boolean usePredefines)
    throws IOException {
    // Cancels through the progress framework instead of reading settings from a disposed project.
    if (info.getProject().isDisposed()) {
      throw new ProcessCanceledException();
    }
    CidrSwitchBuilder compilerOptions = new CidrSwitchBuilder();
    final VirtualFile rootVirtualFile = info.getRootVirtualFile();
    // getCompilationCommand always passes false, so there the entry file is the resolve root.
    final VirtualFile entryFile = useInputFileAsEntryFile ? inputVirtualFile : rootVirtualFile;

    final OCResolveConfiguration configuration = info.getConfiguration();
    final OCLanguageKind languageKind = info.getLanguageKind();
    final OCCompilerKind compiler = info.getCompilerKind();
    final File compilerWorkingDir = info.getCompilerWorkingDir();

    // The same filtered define list is computed again in addCompilerSwitches; both come from the
    // root's settings for this language kind.
    final List<String> preprocessorDefines = filterPPDefines(configuration
                                                               .getCompilerSettings(languageKind, rootVirtualFile)
                                                               .getPreprocessorDefines());

    String compilerExecutable;
    // MSVC and clang-cl switches are rewritten to GCC style by filterOutOrFixUnknownArguments, so
    // a GCC-style driver name is used instead. It is "clang++" only when the filtered list holds
    // an element exactly equal to "__cplusplus".
    if (compiler == MSVCCompilerKind.INSTANCE || compiler == ClangClCompilerKind.INSTANCE) {
      if (preprocessorDefines.contains("__cplusplus")) {
        compilerExecutable = "clang++";
      } else {
        compilerExecutable = "clang";
      }
    }
    else {
      compilerExecutable = info.getCompilerExecutable().getAbsolutePath();
    }

    // Must run before addIncludeDirectories: it strips path options from the project switches, and
    // the include directories below put them back from the header search paths.
    addCompilerSwitches(converter, info, compilerOptions);

    addQobjectDefsDirectories(info, compilerOptions);

    addIncludeDirectories(info, compilerOptions);

    compilerOptions.addSingleRaw("-ferror-limit=0");

    // The working directory is made absolute; the empty placeholder from getCLionCompilationInfo
    // becomes the JVM's current directory.
    return new ClangCompilationCommand(inputVirtualFile, entryFile, compilerWorkingDir.getAbsolutePath(), compilerExecutable,
                                       compilerOptions.getArgs(), preparePreprocessorDefines(preprocessorDefines, usePredefines));
  }

  /**
   * Runs the project's compiler switches through the fixed pipeline, then appends the generated
   * switches. Each step gets the previous step's result, so the order matters. Example: standard
   * detection runs after MSVC translation so that "/std:c++17" is seen as "-std=c++17". The user
   * flags from clangd settings are applied last, after every generated switch.
   */
  private static void addCompilerSwitches(@NotNull ClangUrlConverter converter,
                                          @NotNull CLionCompilationInfo ccInfo,
                                          @NotNull CidrSwitchBuilder switchBuilder) {

    final OCCompilerSettings compilerSettings = ccInfo.getCompilerSettings();
    CidrCompilerSwitches compilerSwitches = compilerSettings.getCompilerSwitches();
    // A compiler that reports no switches is treated as having an empty switch list.
    if (compilerSwitches == null) {
      compilerSwitches = CidrCompilerSwitches.EMPTY;
    }

    // Handle specifically for CUDA toolchains with an underlying host compiler.
    // Use the host compiler switches, if they exist.
    if (ccInfo.getLanguageKind().isCuda()) {
      // For CUDA, switches stored under HOST_COMPILER_FLAGS replace the CUDA compiler's own
      // switches when they are a CidrCompilerSwitches value; any other value is ignored.
      Map<OCCompilerFeatures.Type<?>, ?> compilerFeatures = compilerSettings.getCompilerFeatures();
      Object hostCompilerSwitches = compilerFeatures.get(OCCompilerFeatures.HostCompilerFlags.HOST_COMPILER_FLAGS);
      if (hostCompilerSwitches instanceof CidrCompilerSwitches) {
        compilerSwitches = (CidrCompilerSwitches)hostCompilerSwitches;
      }
    }
    // Filtered defines for the resolve root; the target and standard detection below read them.
    final List<String> defines = filterPPDefines(
      ccInfo.getConfiguration().getCompilerSettings(ccInfo.getLanguageKind(), ccInfo.getRootVirtualFile()).getPreprocessorDefines());
    final List<String> XClangArgs = new ArrayList<>();
    // Runs first, so the "-Xclang -fcoroutines" pair it appends is then moved into XClangArgs by
    // the next step.
    compilerSwitches = translateExperimentalCoroutines(compilerSwitches);

    // -Xclang pairs and /clang: options are pulled out before the path filter, so a path option
    // passed through -Xclang is kept rather than dropped. They are added back raw after the
    // filtered switches.
    compilerSwitches = filterOutAndCollectXClangArgs(compilerSwitches, XClangArgs);
    // Removes every include-style path option; header paths come back from the configuration in
    // addIncludeDirectories.
    compilerSwitches = filterOutSearchPaths(compilerSwitches);
    compilerSwitches = filterOutOrFixUnknownArguments(ccInfo, compilerSwitches);
    // Receives the result of the MSVC translation above, so "/std:" and "-std:" are already in
    // "-std=" form.
    compilerSwitches = addLanguageStandardIfNeeded(ccInfo, defines, compilerSwitches);
    // Runs after the standard is set, so a GCC "-fconcepts" build ends with its first "-std="
    // replaced by c++20.
    compilerSwitches = addGccConceptsIfNeeded(ccInfo, compilerSwitches);
    compilerSwitches = filterOutErroneousFlags(compilerSwitches);
    compilerSwitches = addSizedDeallocation(compilerSwitches, ccInfo.getCompilerSettings());

    // The filtered switches go first, then the collected -Xclang pairs and /clang: options in
    // their original order.
    switchBuilder.addAll(compilerSwitches);
    switchBuilder.addAllRaw(XClangArgs);

    // The checks below look at the filtered switches: an existing "-x" or "--target=" there stops
    // the generated one.
    addInputLanguageIfNeeded(ccInfo, compilerSwitches, switchBuilder);
    addTargetIfNeeded(ccInfo, defines, compilerSwitches, switchBuilder);
    addCompatibilityModeIfNeeded(ccInfo, switchBuilder);
    addCudaPathIfNeeded(converter, ccInfo, switchBuilder);
    addCudaIncludeIfNeeded(converter, ccInfo, switchBuilder);
    addCudaSwitches(ccInfo, switchBuilder);
    // Reads the unfiltered defines of this compiler's settings, not the root-specific filtered
    // list.
    addGnuCVersionIfNeeded(compilerSettings.getPreprocessorDefines(), switchBuilder);
    addGccArmSveSupportIfNeeded(ccInfo, defines, switchBuilder);

    addNoDefineTargetOSMacros(switchBuilder);
    // User flags come after every generated switch, and warning flags named in the project's
    // disabled-warnings list are dropped.
    applyUserFlags(ccInfo.getProject(), switchBuilder); // last!
  }

  private static void addNoDefineTargetOSMacros(@NotNull CidrSwitchBuilder builder) {
    // Added for every command, whatever the compiler or target.
    builder.addSingleRaw("-fno-define-target-os-macros");
  }

  /**
   * Only for GCC with "-fconcepts": the first "-std=" switch is replaced by "-std=c++20", or one
   * is appended, and one "-fconcepts" is removed. Example: ["-std=c++17", "-fconcepts"] becomes
   * ["-std=c++20"]. Other builds return the same instance.
   */
  private static @NotNull CidrCompilerSwitches addGccConceptsIfNeeded(@NotNull CLionCompilationInfo ccInfo,
                                                                      @NotNull CidrCompilerSwitches compilerSwitches) {
    if (ccInfo.getCompilerKind() != GCCCompilerKind.INSTANCE) {
      return compilerSwitches;
    }
    var flags = new ArrayList<>(compilerSwitches.getList(CidrCompilerSwitches.Format.RAW));
    boolean hasConceptsFlag = ContainerUtil.exists(flags, flag -> flag.equals("-fconcepts"));
    if (!hasConceptsFlag) {
      return compilerSwitches;
    }
    var cxxStandardIdx = ContainerUtil.indexOf(flags, flag -> flag.startsWith("-std="));
    if (cxxStandardIdx == -1) {
      flags.add("-std=c++20");
    } else {
      flags.set(cxxStandardIdx, "-std=c++20");
    }
    // remove(Object) drops only the first occurrence; any further ones are removed by
    // filterOutErroneousFlags.
    flags.remove("-fconcepts"); // we do not need it anymore
    return new CidrCompilerSwitches(flags);
  }

  /**
   * Replaces all GCC and MSVC coroutine switches with one "-Xclang -fcoroutines" pair. ["-O2",
   * "/await"] becomes ["-O2", "-Xclang", "-fcoroutines"]. Without such switches the same instance
   * is returned.
   */
  private static @NotNull CidrCompilerSwitches translateExperimentalCoroutines(@NotNull CidrCompilerSwitches compilerSwitches) {
    var compilerFlags = new ArrayList<>(compilerSwitches.getList(CidrCompilerSwitches.Format.RAW));
    var hadCoroutineFlag = ContainerUtil.removeAll(compilerFlags, "-fcoroutines", "-fcoroutines-ts", "/await", "/await:strict");

    if (!hadCoroutineFlag) {
      return compilerSwitches;
    }
    compilerFlags.add("-Xclang");
    compilerFlags.add("-fcoroutines");
    return new CidrCompilerSwitches(compilerFlags);
  }

  /**
   * Builds "-fgnuc-version=" from the GNU version macros; missing minor or patch values default to
   * 0. Example: "__GNUC__ 11" and "__GNUC_MINOR__ 2" give "-fgnuc-version=11.2.0". Does nothing
   * when __GNUC__ is absent.
   */
  private static void addGnuCVersionIfNeeded(@NotNull List<String> defines,
                                             @NotNull CidrSwitchBuilder switchBuilder) {

    Map<String, String> versionMap = getGNUCVersions(defines);
    String majorVersion = versionMap.get("__GNUC__");
    if (majorVersion == null) {
      return;
    }
    String gnucVersion = "-fgnuc-version=" + majorVersion + "." +
                         versionMap.getOrDefault("__GNUC_MINOR__", "0") + "." +
                         versionMap.getOrDefault("__GNUC_PATCH_LEVEL__", "0");

    switchBuilder.addSingleRaw(gnucVersion);
  }

  /**
   * For GCC targets that define __ARM_NEON, enables the SVE target feature in the frontend and
   * force-includes the workaround header. The workaround is skipped when
   * __CLION_DISABLE_ARM_SVE_WORKAROUND appears in the defines or exactly as
   * "-D__CLION_DISABLE_ARM_SVE_WORKAROUND" among the user flags.
   */
  private static void addGccArmSveSupportIfNeeded(@NotNull CLionCompilationInfo ccInfo,
                                                  @NotNull List<String> defines,
                                                  @NotNull CidrSwitchBuilder switchBuilder) {
    if (ccInfo.getCompilerKind() == GCCCompilerKind.INSTANCE &&
        hasMacro(defines, "__ARM_NEON") &&
        !hasMacro(defines, "__CLION_DISABLE_ARM_SVE_WORKAROUND") &&
        !hasControllingMacroInUserFlags(ccInfo.getProject(), "__CLION_DISABLE_ARM_SVE_WORKAROUND")) {
      switchBuilder.addSingleRaw("-Xclang");
      switchBuilder.addSingleRaw("-target-feature");
      switchBuilder.addSingleRaw("-Xclang");
      switchBuilder.addSingleRaw("+sve");
      switchBuilder.addSingleRaw("-include" + ClangRequestsHelper.getArmSveWorkaroundPath());
    }
  }

  private static boolean hasMacro(@NotNull List<String> defines, @NotNull String name) {
    // A substring test over whole define lines, not an exact name match.
    return ContainerUtil.exists(defines, macro -> macro.contains(name));
  }

  private static boolean hasAnyMacro(@NotNull List<String> defines, String @NotNull ... names) {
    // True if any define line contains any of the names.
    return ContainerUtil.exists(defines, macro -> ContainerUtil.or(names, macro::contains));
  }

  /**
   * Each matching define must split on single spaces into at least three tokens, like "#define
   * __GNUC__ 11", which gives "__GNUC__" to "11". Token 1 is the macro name and token 2 its value.
   */
  @Unmodifiable
  private static @NotNull Map<String, String> getGNUCVersions(@NotNull List<String> defines) {
    List<String> versions = ContainerUtil.filter(defines,
                                                 define -> define.contains("__GNUC__") ||
                                                           define.contains("__GNUC_MINOR__") ||
                                                           define.contains("__GNUC_PATCH_LEVEL__"));
    return ContainerUtil.map2Map(versions,
                                 version -> {
                                   List<String> split = StringUtil.split(version, " ");
                                   String versionName = split.get(1);
                                   String versionValue = split.get(2);
                                   return Pair.create(versionName, versionValue);
                                 });
  }

  /**
   * Only for the CUDA language kind. Adds two frontend options through -Xclang, plus a driver
   * switch, spelled as shown.
   */
  private static void addCudaSwitches(@NotNull CLionCompilationInfo ccInfo, @NotNull CidrSwitchBuilder switchBuilder) {
    if (ccInfo.getLanguageKind() != CUDALanguageKind.CUDA) {
      return;
    }

    switchBuilder.addSingleRaw("-Xclang");
    switchBuilder.addSingleRaw("-fno-cuda-host-device-constexpr");

    switchBuilder.addSingleRaw("-Xclang");
    switchBuilder.addSingleRaw("-fcuda-allow-variadic-functions");

    switchBuilder.addSingleRaw("--no-offload-new-driver");
  }

  /**
   * Adds "-x <language>" from the language kind unless the switches already hold a separate "-x"
   * argument. CUDA kinds become "cuda"; C kinds map to c, objective-c, c++ or objective-c++. An
   * unexpected C kind is only logged.
   */
  private static void addInputLanguageIfNeeded(@NotNull CLionCompilationInfo ccInfo,
                                               @NotNull CidrCompilerSwitches compilerSwitches,
                                               @NotNull CidrSwitchBuilder switchBuilder) {
    // Only a standalone "-x" counts; a glued form such as "-xc++" does not stop the addition.
    for (String arg : compilerSwitches.getList(CidrCompilerSwitches.Format.RAW)) {
      if (arg.equals("-x")) {
        return;
      }
    }

    final OCLanguageKind kind = ccInfo.getLanguageKind();
    if (kind instanceof CLanguageKind) {
      switch ((CLanguageKind)kind) {
        case C -> {
          switchBuilder.addSingleRaw("-x");
          switchBuilder.addSingleRaw("c");
        }
        case OBJ_C -> {
          switchBuilder.addSingleRaw("-x");
          switchBuilder.addSingleRaw("objective-c");
        }
        case CPP -> {
          switchBuilder.addSingleRaw("-x");
          switchBuilder.addSingleRaw("c++");
        }
        case OBJ_CPP -> {
          switchBuilder.addSingleRaw("-x");
          switchBuilder.addSingleRaw("objective-c++");
        }
        default -> LOG.warn("Unexpected language kind: " + kind);
      }
    }
    else if (kind instanceof CUDALanguageKind) {
      switchBuilder.addSingleRaw("-x");
      switchBuilder.addSingleRaw("cuda");
    }
  }

  /**
   * A host compiler kind in the features takes precedence over the compiler's own kind. The cast
   * assumes that feature always holds an OCCompilerKind.
   */
  private static @NotNull OCCompilerKind getCompilerKind(@NotNull CLionCompilationInfo ccInfo) {
    Map<OCCompilerFeatures.Type<?>, ?> features = ccInfo.getCompilerSettings().getCompilerFeatures();
    if (features.containsKey(OCCompilerFeatures.HostCompilerKind.HOST_COMPILER_KIND)) {
      return (OCCompilerKind)features.get(OCCompilerFeatures.HostCompilerKind.HOST_COMPILER_KIND);
    }

    return ccInfo.getCompilerKind();
  }

  /**
   * False when no standard switch is found in the raw switches.
   */
  private static boolean isCpp17OrLater(@NotNull CidrCompilerSwitches compilerSwitches) {
    List<String> asList = compilerSwitches.getList(CidrCompilerSwitches.Format.RAW);

    @Nullable OCLanguageStandard stdArg = OCLanguageStandard.findLanguageStandard(asList);
    return stdArg != null && stdArg.supports(OCLanguageStandard.CPP17);
  }

  /**
   * MSVC-like host compilers get MS compatibility. Any non-null DATA_PLACEMENT_OPERATOR feature
   * adds the IAR option, independent of the compiler kind.
   */
  private static void addCompatibilityModeIfNeeded(@NotNull CLionCompilationInfo ccInfo,
                                                   @NotNull CidrSwitchBuilder switchBuilder) {
    final OCCompilerKind compilerKind = getCompilerKind(ccInfo);
    if (compilerKind == MSVCCompilerKind.INSTANCE || compilerKind == ClangClCompilerKind.INSTANCE) {
      switchBuilder.addSingleRaw("-fms-compatibility");
    }

    if (ccInfo.getCompilerSettings().getCompilerFeatures().get(OCCompilerFeatures.Feature.DATA_PLACEMENT_OPERATOR) != null) {
      // IAR compatibility mode
      switchBuilder.addSingleRaw("-fclion-iar-compatibility");
    }
  }

  /**
   * Adds "--cuda-path=" for CUDA files. Nothing is added when the toolkit feature is missing or
   * its install path is blank; both cases are logged at info level. For a WSL toolkit the path
   * goes through fixWslPathWhenRequired.
   */
  private static void addCudaPathIfNeeded(@NotNull ClangUrlConverter converter,
                                          @NotNull CLionCompilationInfo ccInfo,
                                          @NotNull CidrSwitchBuilder switchBuilder) {
    if (ccInfo.getLanguageKind() != CUDALanguageKind.CUDA) {
      return;
    }

    @Nullable CUDAToolkitInfo cudaInstallInfo =
      (CUDAToolkitInfo)ccInfo.getCompilerSettings().getCompilerFeatures().get(OCCompilerFeatures.CUDA_TOOLKIT);
    if (cudaInstallInfo == null) {
      LOG.info("No CUDA_INSTALL_INFO present");
      return;
    }

    String cudaToolkitPath = cudaInstallInfo.getInstallPath();
    final boolean isWslToolchain = cudaInstallInfo.isWslInstall();

    if (StringUtil.isEmptyOrSpaces(cudaToolkitPath)) {
      LOG.info("No CUDA path given" + (isWslToolchain ? " under WSL" : ""));
      return;
    }

    String cudaPath = (isWslToolchain ? converter.fixWslPathWhenRequired(cudaToolkitPath) : cudaToolkitPath);

    switchBuilder.addSingleRaw("--cuda-path=" + cudaPath);
  }

  /**
   * Adds clang's CUDA wrapper headers and its builtin CUDA header directory as system include paths.
   */
  private static void addCudaIncludeIfNeeded(@NotNull ClangUrlConverter converter,
                                             @NotNull CLionCompilationInfo ccInfo,
                                             @NotNull CidrSwitchBuilder switchBuilder) {

    if (ccInfo.getLanguageKind() != CUDALanguageKind.CUDA) {
      return;
    }

    // The wrapper directory is added before the base directory, so its headers win under -isystem
    // search order. Each call resolves the header dir again, which may block on clangd version
    // detection under WSL.
    var cudaWrapperPath = getClangCudaHeaderDir(converter, ccInfo.getProject()) + "/cuda_wrappers";
    switchBuilder.addSingleRaw("-isystem" + cudaWrapperPath);

    String cudaIncludePath = getClangCudaHeaderDir(converter, ccInfo.getProject());
    switchBuilder.addSingleRaw("-isystem" + cudaIncludePath);
  }

  /**
   * Ensures a language standard switch. The standard comes from the LANGUAGE_STANDARD feature; a
   * fallback is used only when neither the feature nor the switches name one. When the defines
   * show GNU extensions (__GNUC__ without __STRICT_ANSI__), the GNU variant is used. If only the
   * switches name a standard, they are returned unchanged.
   */
  @NotNull
  static CidrCompilerSwitches addLanguageStandardIfNeeded(@NotNull CLionCompilationInfo ccInfo,
                                                          @Unmodifiable @NotNull List<String> defines,
                                                          @NotNull CidrCompilerSwitches compilerSwitches) {
    OCLanguageStandard featureStd = (OCLanguageStandard)ccInfo.getCompilerSettings()
      .getCompilerFeatures()
      .get(OCCompilerFeatures.LANGUAGE_STANDARD);
    // Reads the standard already present in the switches so setLangStandard can avoid adding a
    // second one at the same GNU level.
    OCLanguageStandard foundStandard = OCLanguageStandard.findLanguageStandard(compilerSwitches.getList(CidrCompilerSwitches.Format.RAW));

    if (featureStd == null && foundStandard == null) {
      featureStd = getFallbackLanguageStandard(ccInfo.getLanguageKind(), ccInfo.getProject());
    }

    // Reached with null only when the switches already name a standard and the features do not.
    if (featureStd == null) return compilerSwitches;

    // Example: feature c++17 plus __GNUC__ and no __STRICT_ANSI__ gives gnu++17.
    final boolean hasGNUExtensions = hasMacro(defines, "__GNUC__") && !hasMacro(defines, "__STRICT_ANSI__");
    return setLangStandard(hasGNUExtensions ? featureStd.toGNU() : featureStd, foundStandard, compilerSwitches);
  }

  /**
   * C++ and CUDA use the project's C++ override or the latest C++ standard; all other kinds use
   * the C override or the latest C standard.
   */
  @NotNull
  private static OCLanguageStandard getFallbackLanguageStandard(@NotNull OCLanguageKind languageKind,
                                                                @NotNull Project project) {
    if (languageKind.isCpp() || languageKind.isCuda()) {
      OCLanguageStandard keyLangStandard = project.getUserData(CLANGD_CXX_LANGUAGE_STANDARD);
      return keyLangStandard != null ? keyLangStandard : OCLanguageStandard.latestCpp();
    }

    OCLanguageStandard keyLangStandard = project.getUserData(CLANGD_C_LANGUAGE_STANDARD);
    return keyLangStandard != null ? keyLangStandard : OCLanguageStandard.latestC();
  }

  /**
   * Appends the standard's flag unless the switches already hold a standard at the same
   * GNU-normalized level. With "-std=c++17" present and std gnu++17, both normalize to gnu++17 and
   * the switches stay as they are. A different level is appended after the existing switch.
   */
  @NotNull
  private static CidrCompilerSwitches setLangStandard(@NotNull OCLanguageStandard std,
                                                      @Nullable OCLanguageStandard foundStandard,
                                                      @NotNull CidrCompilerSwitches switches) {
    // Check that we have no standard of same GNU level in switches
    if (foundStandard == null || !std.toGNU().equals(foundStandard.toGNU())) {
      var updatedFlags = new ArrayList<>(switches.getList(CidrCompilerSwitches.Format.RAW));
      updatedFlags.add(std.getCommandLineFlag());
      switches = new CidrCompilerSwitches(updatedFlags);
    }
    return switches;
  }

  /**
   * Adds "--target=" unless the switches already have one. The triple is
   * architecture-unknown-os-environment from the defines or the project overrides. Example:
   * __x86_64__ and __linux__ give "x86_64-unknown-linux-unknown". When no architecture is
   * detected, a host-based x86_64 triple is used on Linux, macOS or Windows, and nothing is added
   * on other hosts.
   */
  private static void addTargetIfNeeded(@NotNull CLionCompilationInfo ccInfo,
                                        @NotNull List<String> defines,
                                        @NotNull CidrCompilerSwitches compilerSwitches,
                                        @NotNull CidrSwitchBuilder switchBuilder) {
    boolean hasTargetParam = false;
    // Only the "--target=" spelling is recognized; "-target <triple>" is not checked here.
    for (String arg : compilerSwitches.getList(CidrCompilerSwitches.Format.RAW)) {
      if (arg.startsWith("--target=")) {
        hasTargetParam = true;
        break;
      }
    }
    if (!hasTargetParam) {
      String architecture = detectArchitecture(ccInfo.getProject(), defines);
      String vendor = "unknown";
      String os = detectOS(ccInfo.getProject(), defines);
      String environment = detectEnvironment(ccInfo.getProject(), defines, architecture);
      if (architecture != null) {
        switchBuilder.addSingleRaw("--target=" + architecture + "-" + vendor + "-" + os + "-" + environment);
      }
      else if (SystemInfoRt.isLinux) {
        switchBuilder.addSingleRaw("--target=x86_64-unknown-linux-unknown");
      }
      else if (SystemInfoRt.isMac) {
        switchBuilder.addSingleRaw("--target=x86_64-unknown-darwin-unknown");
      }
      else if (SystemInfoRt.isWindows) {
        switchBuilder.addSingleRaw("--target=x86_64-unknown-windows-unknown");
      }
    }
  }

  /**
   * Checks macros in a fixed order and the first match wins, so a list defining both __x86_64__
   * and __i386__ gives x86_64. Returns null when nothing matches and no override is set.
   */
  private static @Nullable String detectArchitecture(@NotNull Project project, @NotNull List<String> defines) {
    String forced = project.getUserData(CLANGD_ARCHITECTURE);
    if (forced != null) return forced;

    String architecture = null;
    if (hasAnyMacro(defines, "__x86_64__", "__amd64__", "_M_X64", "_M_AMD64")) {
      architecture = "x86_64";
    }
    else if (hasAnyMacro(defines,
                         "__i386__",
                         "__i486__",
                         "__i586__",
                         "__i686__",
                         "__i786__",
                         "__i886__",
                         "__i986__",
                         "_M_IX86",
                         "_M_I86",
                         "__X86__",
                         "__I86__",
                         "_X86_")) {
      architecture = "i386";
    }
    else if (hasAnyMacro(defines, "__arm__", "_M_ARM")) {
      architecture = "arm";
    }
    else if (hasMacro(defines, "__aarch64__")) {
      architecture = "arm64";
    }
    else if (hasMacro(defines, "__mips__")) {
      architecture = "mips";
    }
    else if (hasAnyMacro(defines, "__powerpc__", "_M_PPC")) {
      architecture = "powerpc";
    }
    else if (hasMacro(defines, "__powerpc64__")) {
      architecture = "powerpc64";
    }
    else if (hasMacro(defines, "ESP32")) {
      architecture = "riscv32";
    }
    else if (hasMacro(defines, "__riscv")) {
      // __riscv_xlen 32 gives riscv32. Any other value, a missing macro or an unparsable value
      // gives riscv64.
      architecture = getIntValueOfMacroOr(defines, "__riscv_xlen", 64) == 32 ? "riscv32" : "riscv64";
    }
    else if (hasMacro(defines, "__AVR__")) {
      architecture = "avr";
    }

    return architecture;
  }

  /**
   * Defaults to "unknown" when no OS macro matches and no override is set.
   */
  private static @NotNull String detectOS(@NotNull Project project, @NotNull List<String> defines) {
    String forced = project.getUserData(CLANGD_OS);
    if (forced != null) return forced;

    if (hasAnyMacro(defines, "__APPLE__", "__MACH__")) {
      return "darwin";
    }
    else if (hasAnyMacro(defines, "_WIN32", "_WIN64")) {
      return "windows";
    }
    else if (hasMacro(defines, "__linux__")) {
      return "linux";
    }
    else if (hasMacro(defines, "__FreeBSD__")) {
      return "freebsd";
    }
    else {
      return "unknown";
    }
  }

  /**
   * Picks the triple's environment part. Cygwin and MinGW come first. MSVC builds derive it from
   * _MSC_FULL_VER, and all other builds look at the RISC-V ABI macros. Without a match, including
   * an MSVC version of four characters or fewer, the result is "unknown".
   */
  private static @NotNull String detectEnvironment(@NotNull Project project, @NotNull List<String> defines, @Nullable String architecture) {
    String forced = project.getUserData(CLANGD_ENVIRONMENT);
    if (forced != null) return forced;

    if (hasMacro(defines, "__CYGWIN__")) {
      return "cygnus";
    }
    else if (hasAnyMacro(defines, "__MINGW32__", "__MINGW64__")) {
      return "gnu";
    }
    else if (hasMacro(defines, "_MSC_FULL_VER")) {
      // Splits the version into two major digits, two minor digits and the rest. "193331630" gives
      // "msvc19.33.31630".
      String version = getStringValueOfMacro(defines, "_MSC_FULL_VER");
      if (version != null && version.length() > 4) {
        String s = "msvc" + version.substring(0,
                                              MSVC_MAJOR_LENGTH) + "." +
                   version.substring(MSVC_MAJOR_LENGTH, MSVC_MAJOR_LENGTH + MSVC_MINOR_LENGTH) +
                   "." +
                   version.substring(MSVC_MAJOR_LENGTH + MSVC_MINOR_LENGTH);
        return s;
      }
    }
    else {
      // Single and double float ABIs pick an ILP32 or LP64 name from the detected architecture.
      // For example, the double ABI on riscv32 gives "ilp32d" and on riscv64 gives "lp64d".
      if (hasMacro(defines, "__riscv_float_abi_single")) {
        return StringUtil.equals(architecture, "riscv32") ? "ilp32f" : "lp64f";
      }
      else if (hasMacro(defines, "__riscv_float_abi_double")) {
        return StringUtil.equals(architecture, "riscv32") ? "ilp32d" : "lp64d";
      }
      else if (hasMacro(defines, "__riscv_abi_rve")) {
        return "ilp32e";
      }
      else if (hasMacro(defines, "__riscv_float_abi_soft")) {
        return "unknown";
      }
    }

    return "unknown";
  }

  /**
   * Takes the first define line containing the name and returns everything after the name and one
   * more character. "#define __riscv_xlen 32" gives "32". Null when no line contains the name.
   */
  private static @Nullable String getStringValueOfMacro(@NotNull List<String> defines, @NotNull String macroName) {
    String value = null;
    String macro = ContainerUtil.find(defines, define -> define.contains(macroName));
    if (macro != null) {
      int indexOfMacroName = macro.indexOf(macroName);
      int indexOfMacroValue = indexOfMacroName + macroName.length() + 1;
      value = macro.substring(indexOfMacroValue);
    }

    return value;
  }

  /**
   * Null when the macro is missing or its trimmed value is not a decimal int.
   */
  private static @Nullable Integer getIntValueOfMacro(@NotNull List<String> defines, @NotNull String macroName) {
    String stringValue = getStringValueOfMacro(defines, macroName);
    if (stringValue != null) {
      try {
        return Integer.parseInt(stringValue.trim());
      }
      catch (NumberFormatException e) {
        return null;
      }
    }

    return null;
  }

  /**
   * Example: without __riscv_xlen, getIntValueOfMacroOr(defines, "__riscv_xlen", 64) returns 64.
   */
  private static int getIntValueOfMacroOr(@NotNull List<String> defines, @NotNull String macroName, int defaultValue) {
    Integer value = getIntValueOfMacro(defines, macroName);

    return value != null ? value : defaultValue;
  }

  /**
   * Joins the kept define lines, each followed by "\n", then appends the fixed
   * builtin-to-intrinsic defines. It then appends the segment defines when predefines are off, or
   * the static-call-operator undef when they are on; at most one of these two applies.
   */
  private static String preparePreprocessorDefines(@NotNull @Unmodifiable List<String> defines, boolean usePredefines) {
    Stream<String> definesStream = defines.stream();

    // Drop function-like builtin macros and __extension__ from the defines
    definesStream = definesStream.filter(define -> {
      // Drops definitions of function-like feature-test and target-query macros by their exact
      // "#define name(" prefix, so a define named the same but without "(" is kept.
      if (define.startsWith("#define __has_feature(") ||
          define.startsWith("#define __has_extension(") ||
          define.startsWith("#define __has_builtin(") ||
          define.startsWith("#define __has_attribute(") ||
          define.startsWith("#define __has_include(") ||
          define.startsWith("#define __has_include_next(") ||
          define.startsWith("#define __has_warning(") ||
          define.startsWith("#define __is_identifier(") ||
          define.startsWith("#define __building_module(") ||
          define.startsWith("#define __has_cpp_attribute(") ||
          define.startsWith("#define __has_c_attribute(") ||
          define.startsWith("#define __has_declspec(") ||
          define.startsWith("#define __is_target_arch(") ||
          define.startsWith("#define __is_target_vendor(") ||
          define.startsWith("#define __is_target_os(") ||
          define.startsWith("#define __is_target_environment(") ||
          define.startsWith("#define __is_target_variant_os(") ||
          define.startsWith("#define __is_target_variant_environment(")) {
        return false;
      }
      // Drops the va_* and other builtin function macros only in these exact parameter spellings.
      if (define.startsWith("#define __builtin_va_start(list, paramN)") ||
          define.startsWith("#define __builtin_va_arg(list, type)") ||
          define.startsWith("#define __builtin_va_end(list)") ||
          define.startsWith("#define __builtin_va_copy(dest, src)") ||
          define.startsWith("#define __builtin_offsetof(type, member)") ||
          define.startsWith("#define __builtin_types_compatible_p(X,Y)") ||
          define.startsWith("#define __builtin_choose_expr(C,T,E)")) {
        return false;
      }
      // Every define that passed the checks above is kept unless it defines __extension__.
      return !define.startsWith("#define __extension__");
    });

    StringBuilder filteredDefines = new StringBuilder();
    definesStream.forEach(define -> filteredDefines.append(define).append("\n"));

    // Added for every command, with or without predefines.
    appendUnsupportedBuiltins2Intrinsics(filteredDefines);
    appendArchitectureDefinesIfNeeded(filteredDefines, defines, usePredefines);
    // The undef is appended last and without a trailing newline.
    undefStaticCallOperatorUnlessPresent(filteredDefines, defines, usePredefines);
    return filteredDefines.toString();
  }

  /**
   * Only with predefines: appends "#undef __cpp_static_call_operator" unless the define list holds
   * an element exactly equal to "__cpp_static_call_operator".
   */
  private static void undefStaticCallOperatorUnlessPresent(@NotNull StringBuilder builder,
                                                           @NotNull List<String> defines,
                                                           boolean usePredefines) {
    if (!usePredefines) return;

    if (!defines.contains("__cpp_static_call_operator")) {
      builder.append("#undef __cpp_static_call_operator");
    }
  }

  /**
   * Only without predefines: when "#define __SEG_FS 1" or "#define __SEG_GS 1" is present as an
   * exact element, the matching lowercase keyword is defined as an address-space attribute, unless
   * that exact "#define __seg_fs" or "#define __seg_gs" element is already there.
   */
  private static void appendArchitectureDefinesIfNeeded(@NotNull StringBuilder builder,
                                                        @NotNull List<String> defines,
                                                        boolean usePredefines) {
    if (usePredefines) return;

    if (defines.contains("#define __SEG_FS 1") && !defines.contains("#define __seg_fs")) {
      builder.append("#define __seg_fs __attribute__((address_space(257)))\n");
    }
    if (defines.contains("#define __SEG_GS 1") && !defines.contains("#define __seg_gs")) {
      builder.append("#define __seg_gs __attribute__((address_space(256)))\n");
    }
  }

  @SuppressWarnings("SpellCheckingInspection")
  private static void appendUnsupportedBuiltins2Intrinsics(@NotNull StringBuilder defines) {
    // One "#define" per line mapping a __builtin_ia32_ name to an intrinsic function name. The
    // text block ends with a newline, so later appends start on a fresh line.
    defines.append("""
                     #define __builtin_ia32_addps _mm_add_ps
                     #define __builtin_ia32_addsd _mm_add_sd
                     #define __builtin_ia32_addpd _mm_add_pd
                     #define __builtin_ia32_addss _mm_add_ss
                     #define __builtin_ia32_paddb128 _mm_add_epi8
                     #define __builtin_ia32_paddw128 _mm_add_epi16
                     #define __builtin_ia32_paddd128 _mm_add_epi32
                     #define __builtin_ia32_paddq128 _mm_add_epi64
                     #define __builtin_ia32_subps _mm_sub_ps
                     #define __builtin_ia32_subsd _mm_sub_sd
                     #define __builtin_ia32_subpd _mm_sub_pd
                     #define __builtin_ia32_subss _mm_sub_ss
                     #define __builtin_ia32_psubb128 _mm_sub_epi8
                     #define __builtin_ia32_psubw128 _mm_sub_epi16
                     #define __builtin_ia32_psubd128 _mm_sub_epi32
                     #define __builtin_ia32_psubq128 _mm_sub_epi64
                     #define __builtin_ia32_mulsd _mm_mul_sd
                     #define __builtin_ia32_mulpd _mm_mul_pd
                     #define __builtin_ia32_mulps _mm_mul_ps
                     #define __builtin_ia32_mulss _mm_mul_ss
                     #define __builtin_ia32_pmullw128 _mm_mullo_epi16
                     #define __builtin_ia32_divsd _mm_div_sd
                     #define __builtin_ia32_divpd _mm_div_pd
                     #define __builtin_ia32_divps _mm_div_ps
                     #define __builtin_ia32_divss _mm_div_ss
                     #define __builtin_ia32_andpd _mm_and_pd
                     #define __builtin_ia32_andps _mm_and_ps
                     #define __builtin_ia32_pand128 _mm_and_si128
                     #define __builtin_ia32_andnpd _mm_andnot_pd
                     #define __builtin_ia32_andnps _mm_andnot_ps
                     #define __builtin_ia32_pandn128 _mm_andnot_si128
                     #define __builtin_ia32_orpd _mm_or_pd
                     #define __builtin_ia32_orps _mm_or_ps
                     #define __builtin_ia32_por128 _mm_or_si128
                     #define __builtin_ia32_xorpd _mm_xor_pd
                     #define __builtin_ia32_xorps _mm_xor_ps
                     #define __builtin_ia32_pxor128 _mm_xor_si128
                     #define __builtin_ia32_cvtps2dq _mm_cvtps_epi32
                     #define __builtin_ia32_cvtsd2ss _mm_cvtsd_ss
                     #define __builtin_ia32_cvtsi2sd _mm_cvtsi32_sd
                     #define __builtin_ia32_cvtss2sd _mm_cvtss_sd
                     #define __builtin_ia32_cvttsd2si _mm_cvttsd_si32
                     #define __builtin_ia32_vec_ext_v2df _mm_cvtsd_f64
                     #define __builtin_ia32_loadhpd _mm_loadh_pd
                     #define __builtin_ia32_loadlpd _mm_loadl_pd
                     #define __builtin_ia32_loadlv4si _mm_loadl_epi64
                     #define __builtin_ia32_cmpeqps _mm_cmpeq_ps
                     #define __builtin_ia32_cmpltps _mm_cmplt_ps
                     #define __builtin_ia32_cmpleps _mm_cmple_ps
                     #define __builtin_ia32_cmpgtps _mm_cmpgt_ps
                     #define __builtin_ia32_cmpgeps _mm_cmpge_ps
                     #define __builtin_ia32_cmpunordps _mm_cmpunord_ps
                     #define __builtin_ia32_cmpneqps _mm_cmpneq_ps
                     #define __builtin_ia32_cmpnltps _mm_cmpnlt_ps
                     #define __builtin_ia32_cmpnleps _mm_cmpnle_ps
                     #define __builtin_ia32_cmpngtps _mm_cmpngt_ps
                     #define __builtin_ia32_cmpordps _mm_cmpord_ps
                     #define __builtin_ia32_cmpeqss _mm_cmpeq_ss
                     #define __builtin_ia32_cmpltss _mm_cmplt_ss
                     #define __builtin_ia32_cmpless _mm_cmple_ss
                     #define __builtin_ia32_cmpunordss _mm_cmpunord_ss
                     #define __builtin_ia32_cmpneqss _mm_cmpneq_ss
                     #define __builtin_ia32_cmpnltss _mm_cmpnlt_ss
                     #define __builtin_ia32_cmpnless _mm_cmpnle_ss
                     #define __builtin_ia32_cmpngtss _mm_cmpngt_ss
                     #define __builtin_ia32_cmpngess _mm_cmpnge_ss
                     #define __builtin_ia32_cmpordss _mm_cmpord_ss
                     #define __builtin_ia32_movss _mm_move_ss
                     #define __builtin_ia32_movsd _mm_move_sd
                     #define __builtin_ia32_movhlps _mm_movehl_ps
                     #define __builtin_ia32_movlhps _mm_movelh_ps
                     #define __builtin_ia32_movqv4si _mm_move_epi64
                     #define __builtin_ia32_unpckhps _mm_unpackhi_ps
                     #define __builtin_ia32_unpckhpd _mm_unpackhi_pd
                     #define __builtin_ia32_punpckhbw128 _mm_unpackhi_epi8
                     #define __builtin_ia32_punpckhwd128 _mm_unpackhi_epi16
                     #define __builtin_ia32_punpckhdq128 _mm_unpackhi_epi32
                     #define __builtin_ia32_punpckhqdq128 _mm_unpackhi_epi64
                     #define __builtin_ia32_unpcklps _mm_unpacklo_ps
                     #define __builtin_ia32_unpcklpd _mm_unpacklo_pd
                     #define __builtin_ia32_punpcklbw128 _mm_unpacklo_epi8
                     #define __builtin_ia32_punpcklwd128 _mm_unpacklo_epi16
                     #define __builtin_ia32_punpckldq128 _mm_unpacklo_epi32
                     #define __builtin_ia32_punpcklqdq128 _mm_unpacklo_epi64
                     #define __builtin_ia32_cmpeqpd _mm_cmpeq_pd
                     #define __builtin_ia32_cmpltpd _mm_cmplt_pd
                     #define __builtin_ia32_cmplepd _mm_cmple_pd
                     #define __builtin_ia32_cmpgtpd _mm_cmpgt_pd
                     #define __builtin_ia32_cmpgepd _mm_cmpge_pd
                     #define __builtin_ia32_cmpunordpd _mm_cmpunord_pd
                     #define __builtin_ia32_cmpneqpd _mm_cmpneq_pd
                     #define __builtin_ia32_cmpnltpd _mm_cmpnlt_pd
                     #define __builtin_ia32_cmpnlepd _mm_cmpnle_pd
                     #define __builtin_ia32_cmpngtpd _mm_cmpngt_pd
                     #define __builtin_ia32_cmpngepd _mm_cmpnge_pd
                     #define __builtin_ia32_cmpordpd _mm_cmpord_pd
                     #define __builtin_ia32_cmpeqsd _mm_cmpeq_sd
                     #define __builtin_ia32_cmpltsd _mm_cmplt_sd
                     #define __builtin_ia32_cmplesd _mm_cmple_sd
                     #define __builtin_ia32_cmpunordsd _mm_cmpunord_sd
                     #define __builtin_ia32_cmpneqsd _mm_cmpneq_sd
                     #define __builtin_ia32_cmpnltsd _mm_cmpnlt_sd
                     #define __builtin_ia32_cmpnlesd _mm_cmpnle_sd
                     #define __builtin_ia32_cmpordsd _mm_cmpord_sd
                     #define __builtin_ia32_cvtsi642ss _mm_cvtsi64_ss
                     #define __builtin_ia32_cvttss2si64 _mm_cvtss_si64
                     #define __builtin_ia32_shufps _mm_shuffle_ps
                     #define __builtin_ia32_shufpd _mm_shuffle_pd
                     #define __builtin_ia32_pshufhw _mm_shufflehi_epi16
                     #define __builtin_ia32_pshuflw _mm_shufflelo_epi16
                     #define __builtin_ia32_pshufd _mm_shuffle_epi32
                     #define __builtin_ia32_movshdup _mm_movehdup_ps
                     #define __builtin_ia32_movsldup _mm_moveldup_ps
                     #define __builtin_ia32_maxps _mm_max_ps
                     #define __builtin_ia32_pslldi128 _mm_slli_epi32
                     #define __builtin_ia32_vec_set_v16qi _mm_insert_epi8
                     #define __builtin_ia32_vec_set_v8hi _mm_insert_epi16
                     #define __builtin_ia32_vec_set_v4si _mm_insert_epi32
                     #define __builtin_ia32_vec_set_v2di _mm_insert_epi64
                     #define __builtin_ia32_vec_set_v4hi _mm_insert_pi16
                     #define __builtin_ia32_vec_ext_v16qi _mm_extract_epi8
                     #define __builtin_ia32_vec_ext_v8hi _mm_extract_epi16
                     #define __builtin_ia32_vec_ext_v4si _mm_extract_epi32
                     #define __builtin_ia32_vec_ext_v2di _mm_extract_epi64
                     #define __builtin_ia32_vec_ext_v4hi _mm_extract_pi16
                     #define __builtin_ia32_vec_ext_v4sf _mm_extract_ps
                     #define __builtin_ia32_paddb _mm_add_pi8
                     #define __builtin_ia32_paddw _mm_add_pi16
                     #define __builtin_ia32_paddd _mm_add_pi32
                     #define __builtin_ia32_paddsb _mm_adds_pi8
                     #define __builtin_ia32_paddsw _mm_adds_pi16
                     #define __builtin_ia32_paddusb _mm_adds_pu8
                     #define __builtin_ia32_paddusw _mm_adds_pu16
                     #define __builtin_ia32_psubb _mm_sub_pi8
                     #define __builtin_ia32_psubw _mm_sub_pi16
                     #define __builtin_ia32_psubd _mm_sub_pi32
                     #define __builtin_ia32_psubsb _mm_subs_pi8
                     #define __builtin_ia32_psubsw _mm_subs_pi16
                     #define __builtin_ia32_psubusb _mm_subs_pu8
                     #define __builtin_ia32_psubusw _mm_subs_pu16
                     #define __builtin_ia32_pmulhw _mm_mulhi_pi16
                     #define __builtin_ia32_pmullw _mm_mullo_pi16
                     #define __builtin_ia32_pmaddwd _mm_madd_pi16
                     #define __builtin_ia32_pand _mm_and_si64
                     #define __builtin_ia32_pandn _mm_andnot_si64
                     #define __builtin_ia32_por _mm_or_si64
                     #define __builtin_ia32_pxor _mm_xor_si64
                     #define __builtin_ia32_psllw _mm_sll_pi16
                     #define __builtin_ia32_pslld _mm_sll_pi32
                     #define __builtin_ia32_psllq _mm_sll_si64
                     #define __builtin_ia32_psrlw _mm_srl_pi16
                     #define __builtin_ia32_psrld _mm_srl_pi32
                     #define __builtin_ia32_psrlq _mm_srl_si64
                     #define __builtin_ia32_psraw _mm_sra_pi16
                     #define __builtin_ia32_psrad _mm_sra_pi32
                     #define __builtin_ia32_psllwi _mm_slli_pi16
                     #define __builtin_ia32_pslldi _mm_slli_pi32
                     #define __builtin_ia32_psllqi _mm_slli_si64
                     #define __builtin_ia32_psrlwi _mm_srli_pi16
                     #define __builtin_ia32_psrldi _mm_srli_pi32
                     #define __builtin_ia32_psrlqi _mm_srli_si64
                     #define __builtin_ia32_psrawi _mm_srai_pi16
                     #define __builtin_ia32_psradi _mm_srai_pi32
                     #define __builtin_ia32_packsswb _mm_packs_pi16
                     #define __builtin_ia32_packssdw _mm_packs_pi32
                     #define __builtin_ia32_packuswb _mm_packs_pu16
                     #define __builtin_ia32_punpckhbw _mm_unpackhi_pi8
                     #define __builtin_ia32_punpckhwd _mm_unpackhi_pi16
                     #define __builtin_ia32_punpckhdq _mm_unpackhi_pi32
                     #define __builtin_ia32_punpcklbw _mm_unpacklo_pi8
                     #define __builtin_ia32_punpcklwd _mm_unpacklo_pi16
                     #define __builtin_ia32_punpckldq _mm_unpacklo_pi32
                     #define __builtin_ia32_pcmpeqb _mm_cmpeq_pi8
                     #define __builtin_ia32_pcmpeqw _mm_cmpeq_pi16
                     #define __builtin_ia32_pcmpeqd _mm_cmpeq_pi32
                     #define __builtin_ia32_pcmpgtb _mm_cmpgt_pi8
                     #define __builtin_ia32_pcmpgtw _mm_cmpgt_pi16
                     #define __builtin_ia32_pcmpgtd _mm_cmpgt_pi32
                     #define __builtin_ia32_maskmovq _mm_maskmove_si64
                     #define __builtin_ia32_movntq _mm_stream_pi
                     #define __builtin_ia32_vec_init_v2si _mm_setr_pi32
                     #define __builtin_ia32_vec_init_v4hi _mm_setr_pi16
                     #define __builtin_ia32_vec_init_v8qi _mm_setr_pi8
                     #define __builtin_ia32_cvtpi2ps _mm_cvtpi32_ps
                     #define __builtin_ia32_cvtps2pi _mm_cvtps_pi32
                     #define __builtin_ia32_cvttps2pi _mm_cvttps_pi32
                     #define __builtin_ia32_pavgb _mm_avg_pu8
                     #define __builtin_ia32_pavgw _mm_avg_pu16
                     #define __builtin_ia32_pmaxsw _mm_max_pi16
                     #define __builtin_ia32_pmaxub _mm_max_pu8
                     #define __builtin_ia32_pminsw _mm_min_pi16
                     #define __builtin_ia32_pminub _mm_min_pu8
                     #define __builtin_ia32_pmovmskb _mm_movemask_pi8
                     #define __builtin_ia32_pmulhuw _mm_mulhi_pu16
                     #define __builtin_ia32_psadbw _mm_sad_pu8
                     #define __builtin_ia32_pshufw _mm_shuffle_pi16
                     #define __builtin_ia32_cvtpd2pi _mm_cvtpd_pi32
                     #define __builtin_ia32_cvtpi2pd _mm_cvtpi32_pd
                     #define __builtin_ia32_cvttpd2pi _mm_cvttpd_pi32
                     #define __builtin_ia32_paddq _mm_add_si64
                     #define __builtin_ia32_pmuludq _mm_mul_su32
                     #define __builtin_ia32_psubq _mm_sub_si64
                     #define __builtin_ia32_pabsb _mm_abs_pi8
                     #define __builtin_ia32_pabsd _mm_abs_pi32
                     #define __builtin_ia32_pabsw _mm_abs_pi16
                     #define __builtin_ia32_palignr _mm_alignr_pi8
                     #define __builtin_ia32_phaddd _mm_hadd_pi32
                     #define __builtin_ia32_phaddsw _mm_hadds_pi16
                     #define __builtin_ia32_phaddw _mm_hadd_pi16
                     #define __builtin_ia32_phsubd _mm_hsub_pi32
                     #define __builtin_ia32_phsubsw _mm_hsubs_pi16
                     #define __builtin_ia32_phsubw _mm_hsub_pi16
                     #define __builtin_ia32_pmaddubsw _mm_maddubs_pi16
                     #define __builtin_ia32_pmulhrsw _mm_mulhrs_pi16
                     #define __builtin_ia32_pshufb _mm_shuffle_pi8
                     #define __builtin_ia32_psignw _mm_sign_pi16
                     #define __builtin_ia32_psignb _mm_sign_pi8
                     #define __builtin_ia32_psignd _mm_sign_pi32
                     """);
  }

  /**
   * User flags are the clangd settings' flag string split at commas and trimmed. The macro counts
   * only as an exact "-D<name>" entry, so "-D<name>=1" does not match.
   */
  private static boolean hasControllingMacroInUserFlags(@NotNull Project project, @NotNull String macroName) {
    ClangdSettings settings = ClangdSettings.getInstance(project);
    // Same splitting as applyUserFlags, so both read one flag list.
    List<String> userFlags =
      ContainerUtil.map(StringUtil.split(settings.getClangFlags(), ","), flag -> StringUtil.trim(flag));

    return userFlags.contains("-D" + macroName);
  }

  /**
   * Appends each comma-separated, trimmed user flag from clangd settings as a raw switch. A
   * warning flag whose name is in the project's disabled-warnings list is skipped whether it turns
   * the warning on or off: with "unused" disabled, "-Wunused" and "-Wno-unused" are both dropped.
   */
  private static void applyUserFlags(@NotNull Project project, @NotNull CidrSwitchBuilder switchBuilder) {
    final ClangdSettings settings = ClangdSettings.getInstance(project);
    final List<String> userFlags =
      ContainerUtil.map(StringUtil.split(settings.getClangFlags(), ","), flag -> StringUtil.trim(flag));

    // The list under DISABLED_WARNINGS may be null; then no flag is skipped.
    @SuppressWarnings("unchecked")
    final List<String> disabledWarnings = (List<String>)project.getUserData(ClangdCommonUtil.DISABLED_WARNINGS);
    if (!ContainerUtil.isEmpty(userFlags)) {
      for (String flag : userFlags) {
        if (isWarningOption(flag)) {
          // Example: "-Wno-unused" gives the name "unused", which is compared with the disabled
          // list.
          final String warnOptName = getWarningName(flag);
          if (disabledWarnings != null && disabledWarnings.contains(warnOptName)) {
            continue;
          }
        }
        switchBuilder.addSingleRaw(flag);
      }
    }
  }

  /**
   * Drops every include-style path option. A NextWithPath option also loses its following value.
   * ["-I/x", "-include", "p.h", "-O2"] becomes ["-O2"]. "-I-" is not a path option, so it stays.
   */
  private static @NotNull CidrCompilerSwitches filterOutSearchPaths(@NotNull CidrCompilerSwitches compilerSwitches) {
    BiFunction<String, String, Boolean> filter = new BiFunction<>() {
      // Carries state from one call to the next, so the filter relies on parameters being visited
      // in order, one call each.
      private boolean skipOptionValue = false;

      @Override
      public Boolean apply(String parameter, String nextParameter) {
        if (skipOptionValue) {
          skipOptionValue = false;

          return false;
        }

        // Returning false drops the current parameter and true keeps it, as the skip logic below
        // uses it.
        final PathOptType pathOptType = getPathOptType(parameter);
        switch (pathOptType) {
          case NextWithPath -> {
            skipOptionValue = true;

            return false;
          }
          case ThisWithPath -> {
            return false;
          }
          default -> {
            return true;
          }
        }
      }
    };
    return compilerSwitches.filterOptions(filter);
  }

  /**
   * Moves each "-Xclang value" pair and each non-empty "/clang:opt" into rawArgs, in order, and
   * removes them from the switches. "/clang:-fno-x" becomes "-fno-x". A bare "/clang:" stays in
   * the switches.
   */
  private static @NotNull CidrCompilerSwitches filterOutAndCollectXClangArgs(@NotNull CidrCompilerSwitches compilerSwitches,
                                                                             @NotNull List<String> rawArgs) {
    return compilerSwitches.filterOptions(new BiFunction<>() {
      boolean skipNext = false;

      @Override
      public Boolean apply(@NonNls String param, @NonNls String nextParam) {
        // The value after -Xclang was already copied into rawArgs with its flag, so it is dropped
        // here.
        if (skipNext) {
          skipNext = false;
          return false;
        }
        if (param.equals("-Xclang")) {
          // The pair is kept together in rawArgs so the value stays right after its -Xclang.
          rawArgs.add(param);
          rawArgs.add(nextParam);
          skipNext = true;
          return false;
        }
        if (param.startsWith("/clang:") && param.length() > "/clang:".length()) {
          rawArgs.add(param.substring("/clang:".length()));
          return false;
        }
        return true;
      }
    });
  }

  /**
   * Removes flags listed below, plus the value after "-include-pch". Only the first "-arch
   * <value>" pair is kept, and later pairs are dropped with their values. The filter keeps state
   * across calls, so parameters must arrive in order.
   */
  private static @NotNull CidrCompilerSwitches filterOutErroneousFlags(@NotNull CidrCompilerSwitches compilerSwitches) {
    final BiFunction<String, String, Boolean> filter = new BiFunction<>() {
      boolean skipNext = false;
      boolean hasArchArg = false;

      @Override
      public Boolean apply(String parameter, String nextParameter) {
        if (skipNext) {
          skipNext = false;
          return false;
        }

        if (parameter.equals("-include-pch")) {
          skipNext = true;
          return false;
        }

        if (parameter.equals("-fconcepts")) {
          return false;
        }

        if (parameter.equals("-fmodules-ts")) {
          return false;
        }

        if (parameter.equals("-fbuiltin-module-map")) {
          return false;
        }

        // getCompilationCommand adds its own "-fprebuilt-module-path=" when C++20 module paths are
        // set, so project copies are removed here.
        if (parameter.startsWith("-fprebuilt-module-path=")) {
          return false;
        }

        if (parameter.startsWith("-mabi=")) {
          return false;
        }

        if (parameter.startsWith("-mfloat-gprs=")) {
          return false;
        }

        // Keep only the first -arch <arch_arg> pair
        if (parameter.equals("-arch")) {
          // A repeated "-arch" is dropped and its value is skipped on the next call.
          if (hasArchArg) {
            skipNext = true;
            return false;
          }
          hasArchArg = true;
        }

        return true;
      }
    };

    return compilerSwitches.filterOptions(filter);
  }

  /**
   * Appends "-fsized-deallocation" when the LANGUAGE_STANDARD feature supports C++14 and the
   * switches lack it. Without that feature, or for older standards, the same instance is returned.
   */
  private static @NotNull CidrCompilerSwitches addSizedDeallocation(@NotNull CidrCompilerSwitches compilerSwitches,
                                                                   @NotNull OCCompilerSettings compilerSettings) {
    OCLanguageStandard featureStd = (OCLanguageStandard)compilerSettings.getCompilerFeatures().get(OCCompilerFeatures.LANGUAGE_STANDARD);

    if (featureStd == null || !featureStd.supports(OCLanguageStandard.CPP14)) {
      return compilerSwitches;
    }

    List<String> switchesList = compilerSwitches.getList(CidrCompilerSwitches.Format.RAW);

    if (switchesList.contains("-fsized-deallocation")) {
      return compilerSwitches;
    }

    var updatedFlags = new ArrayList<>(switchesList);
    updatedFlags.add("-fsized-deallocation");
    compilerSwitches = new CidrCompilerSwitches(updatedFlags);
    return compilerSwitches;
  }

  /**
   * For MSVC and clang-cl only, rewrites the switches into GCC style. "/D X" and "/DX" become "-D
   * X" and "-DX"; "/FI" becomes "-include"; "/std:" and "-std:" become "-std=". Runtime library
   * switches, the remaining "/" and "@" arguments, MSVC warning switches and "-bigobj" are
   * dropped. Other compilers pass through unchanged, and an empty result becomes
   * CidrCompilerSwitches.EMPTY.
   */
  private static @NotNull CidrCompilerSwitches filterOutOrFixUnknownArguments(@NotNull CLionCompilationInfo ccInfo,
                                                                              @NotNull CidrCompilerSwitches compilerSwitches) {
    if (ccInfo.getCompilerKind() != MSVCCompilerKind.INSTANCE && ccInfo.getCompilerKind() != ClangClCompilerKind.INSTANCE) {
      return compilerSwitches;
    }

    List<String> filtered = new ArrayList<>();
    List<String> switches = compilerSwitches.getList(CidrCompilerSwitches.Format.RAW);

    boolean addNext = false;
    // Each argument is trimmed before it is checked or added.
    for (String aSwitch : switches) {
      final String parameter = aSwitch.trim();
      // The value after a translated standalone "/D" or "/FI" is copied unchanged.
      if (addNext) {
        filtered.add(parameter);
        addNext = false;
        continue;
      }

      // The standalone form is checked before the glued one, so "/D" alone sets addNext while
      // "/DFOO" is rewritten in place.
      if (fixParameterWithArgument(parameter, filtered, "/D", "-D")) {
        addNext = true;
        continue;
      }
      if (fixGluedParameter(parameter, filtered, "/D", "-D")) {
        continue;
      }
      // The "/FI" checks must come before the general "/" drop below, or the force include would
      // be lost.
      if (fixParameterWithArgument(parameter, filtered, "/FI", "-include")) {
        addNext = true;
        continue;
      }
      if (fixGluedParameter(parameter, filtered, "/FI", "-include")) continue;

      // "/std:c++latest" becomes "-std=c++latest". The "-std:" form is also handled here, since
      // the "/" rule would not catch it.
      if (fixGluedParameter(parameter, filtered, "/std:", "-std=")) continue;
      if (fixGluedParameter(parameter, filtered, "-std:", "-std=")) continue;

      // Runtime library switches are dropped in both "/" and "-" spellings, in any letter case:
      // "/MD", "-md" and "/MDd".
      if (isMsvcParam(parameter, "MT") || isMsvcParam(parameter, "MTd") || isMsvcParam(parameter, "MD") ||
          isMsvcParam(parameter, "MDd")) {
        continue;
      }

      // Drop remaining MSVC-style switches and response files
      if (parameter.startsWith("/") || parameter.startsWith("@")) continue;

      // Drop MSVC-style warning options such as -w14xxx
      if (VS_WARNINGS.matcher(parameter).matches()) continue;

      // Compared ignoring case, so "-BIGOBJ" is dropped too.
      if (parameter.equalsIgnoreCase("-bigobj")) continue;

      filtered.add(parameter);
    }

    return filtered.isEmpty() ?
           CidrCompilerSwitches.EMPTY :
           new CidrCompilerSwitches(filtered);
  }

  /**
   * Rewrites a prefixed argument with a non-empty remainder, e.g. from "/D" to "-D": "/DFOO=1"
   * becomes "-DFOO=1". Returns whether it added anything to filtered.
   */
  private static boolean fixGluedParameter(@NotNull String parameter, @NotNull List<String> filtered, @NotNull String from,
                                           @NotNull String to) {
    if (parameter.startsWith(from) && parameter.length() > from.length()) {
      filtered.add(to + parameter.substring(from.length()));
      return true;
    }
    return false;
  }

  /**
   * Matches only the bare switch and adds its replacement; the caller then copies the next
   * argument as its value.
   */
  private static boolean fixParameterWithArgument(@NotNull String parameter,
                                                  @NotNull List<String> filtered, @NotNull String from, @NotNull String to) {
    if (parameter.equals(from)) {
      filtered.add(to);
      return true;
    }
    return false;
  }

  /**
   * True for "/name" or "-name" in any letter case.
   */
  private static boolean isMsvcParam(@NotNull String param, @NotNull String name) {
    return param.equalsIgnoreCase("/" + name) || param.equalsIgnoreCase("-" + name);
  }

  /**
   * If any header search path contains "QtCore", adds the bundled macros directory and its QtCore
   * subdirectory as -I paths. Since this runs before addIncludeDirectories, these come before the
   * project's header paths.
   */
  private static void addQobjectDefsDirectories(@NotNull CLionCompilationInfo info, @NotNull CidrSwitchBuilder switchBuilder) {
    boolean hasQtCore = false;
    for (HeadersSearchPath path : info.getHeaderPaths()) {
      if (path.getPath().contains(QT_CORE)) {
        hasQtCore = true;
        break;
      }
    }

    if (hasQtCore) {
      switchBuilder.addSingleRaw("-I" + ClangRequestsHelper.getMacrosParentPath());
      switchBuilder.addSingleRaw("-I" + ClangRequestsHelper.getMacrosParentPath() + "/QtCore");
    }
  }

  /**
   * The quote-include directory is the parent of the resolve root, so headers next to the root
   * resolve; a root with no parent gets none.
   */
  private static void addIncludeDirectories(@NotNull CLionCompilationInfo info,
                                            @NotNull CidrSwitchBuilder switchBuilder) {
    final VirtualFile rootDir = info.getRootVirtualFile().getParent();
    addIncludeDirectories(info, switchBuilder, rootDir, false);
  }

  /**
   * Adds an optional quote-include directory, then every header search path from the compilation
   * info, then each implicit include as a force include, all through ClangSwitchBuilder. With
   * restrictToClang, each header path is preceded by "-Xclang".
   */
  private static void addIncludeDirectories(@NotNull CLionCompilationInfo info,
                                            @NotNull CidrSwitchBuilder switchBuilder, @Nullable VirtualFile parentDirectory,
                                            boolean restrictToClang) {
    final ClangSwitchBuilder clangSwitchBuilder = new ClangSwitchBuilder(switchBuilder);

    // The directory is added only when it exists and is a directory.
    if (parentDirectory != null && parentDirectory.isDirectory()) {
      clangSwitchBuilder.withQuoteIncludePath(parentDirectory.getPath());
    }

    for (final HeadersSearchPath path : info.getHeaderPaths()) {
      if (restrictToClang) {
        clangSwitchBuilder.withSwitch("-Xclang");
      }
      clangSwitchBuilder.withHeaderSearchPath(path);
    }
    for (final VirtualFile implicitInclude : info.getCompilerSettings().getImplicitIncludes()) {
      clangSwitchBuilder.withForceInclude(implicitInclude.getPath());
    }
  }

  /**
   * Returns the clangd file and whether it came from the CLANGD_PATH override. Without an override
   * it is the bundled clangd, "clangd.exe" on Windows and "clangd" elsewhere.
   */
  public static @NotNull Pair<File, Boolean> getClangdPath() {
    boolean customClangd = true;
    File clangdPath = getCustomClangdPath();
    if (clangdPath == null) {
      customClangd = false;
      clangdPath = getBuiltinClangToolPath(SystemInfo.isWindows ? "clangd.exe" : "clangd");
    }
    return Pair.create(clangdPath, customClangd);
  }

  /**
   * A system property wins over an environment variable with the same name; null when neither is
   * set.
   */
  private static @Nullable File getCustomClangdPath() {
    String path = System.getProperty(CLANGD_PATH);
    if (path != null) return new File(path);

    path = System.getenv(CLANGD_PATH);
    if (path != null) return new File(path);

    return null;
  }

  /**
   * Resolves a path inside the bundled clang distribution for this platform. When running from
   * sources, "bin/clangd" and "bin/clangd.exe" lose their first four characters ("bin/") and are
   * looked up in the prebuilts tree beside the home path instead.
   */
  public static @NotNull File getBuiltinClangPath(@NonNls @NotNull String relativePath) {
    if (PluginManagerCore.isRunningFromSources() && (relativePath.equals("bin/clangd") || relativePath.equals("bin/clangd.exe"))) {
      relativePath = relativePath.substring(4);
      String relPath = CidrPathManager.getPlatformRelativePath(relativePath);
      return Paths.get(PathManager.getHomePath(), "../../prebuilts/tools/clion/bin/clang", relPath).normalize().toFile();
    }
    return CidrPathManager.getBinPath(ClangUtils.class, "cidr-lang/bin", "clang/" + CidrPathManager.getPlatformRelativePath(relativePath),
                                      null)
      .toFile();
  }

  /**
   * Example: "clangd" resolves through getBuiltinClangPath("bin/clangd").
   */
  public static @NotNull File getBuiltinClangToolPath(@NonNls @NotNull String toolName) {
    return getBuiltinClangPath("bin/" + toolName);
  }

  /**
   * Returns "/tmp/clangd" plus the bundled clangd's revision. The first successful call runs the
   * version check and blocks until it finishes. If the output does not match VERSION_PATTERN, or
   * the wait fails, the revision stays "" and the next call tries again.
   */
  public static String getWslClangdDirPath(@NotNull Project project) {
    if (clangdRevision.get().isEmpty()) {
      try {
        getClangToolVersionAsync("clangd", getBuiltinClangToolPath("clangd").getPath()).thenAccept(output -> {
          Matcher matcher = StringUtil.isNotEmpty(output) ? VERSION_PATTERN.matcher(output) : null;
          if (matcher != null && matcher.matches()) {
            // Group 3 of VERSION_PATTERN is stored; when the optional parenthesised part is absent
            // the group is null.
            clangdRevision.set(matcher.group(3));
          }
        }).get();
      }
      catch (InterruptedException | ExecutionException e) {
        LOG.warn("Timeout. Could not get clangd revision.");
      }
    }
    return WSL_CLANGD_DIR_BASE_PATH + clangdRevision.get();
  }

  /**
   * Returns the clang header directory used for CUDA includes. Whether the bundled "include"
   * directory exists on this machine decides between "include" and the "cuda_includes" fallback.
   * Under WSL the chosen name is appended to the WSL clangd directory and mapped back with
   * fromWslPath.
   */
  private @NotNull
  @NonNls static String getClangCudaHeaderDir(@NotNull ClangUrlConverter converter, @NotNull Project project) {
    final File includeDir = getBuiltinClangPath("include");
    // Fallback used when the include directory is missing
    final File cudaIncludesDir = getBuiltinClangPath("cuda_includes");

    final boolean isWSL = converter.isWslMode();

    if (includeDir.exists()) {
      return isWSL ? converter.fromWslPath(getWslClangdDirPath(project) + "/include") : includeDir.getAbsolutePath();
    }
    return isWSL ? converter.fromWslPath(getWslClangdDirPath(project) + "/cuda_includes") : cudaIncludesDir.getAbsolutePath();
  }

  /**
   * Under WSL, returns the Linux-side path inside the WSL clangd directory, which may block on
   * revision detection; otherwise the bundled include directory's absolute path.
   */
  public @NotNull
  @NonNls static String getClangHeaderDir(boolean isWSL, @NotNull Project project) {
    return isWSL ? getWslClangdDirPath(project) + "/include" : getBuiltinClangPath("include").getAbsolutePath();
  }

  /**
   * Any "-W" argument counts, including "-Wno-" forms and "-Wl," linker passthroughs.
   */
  private static boolean isWarningOption(@NonNls @NotNull String option) {
    return option.startsWith("-W");
  }

  /**
   * Precondition: the argument is a "-W" option. "-Wno-x" is off; every other "-W" form is on.
   */
  private static boolean isWarningOptionOn(@NonNls @NotNull String warning) {
    assert isWarningOption(warning);

    return !warning.startsWith("-Wno-");
  }

  private static boolean isWarningOptionOff(@NonNls @NotNull String warning) {
    return !isWarningOptionOn(warning);
  }

  /**
   * Strips "-W" or "-Wno-": "-Wshadow" and "-Wno-shadow" both give "shadow".
   */
  private static @NotNull @NlsSafe String getWarningName(@NotNull @NlsSafe String warningOption) {
    assert isWarningOption(warningOption);
    return isWarningOptionOn(warningOption) ?
           warningOption.substring("-W".length()) :
           warningOption.substring("-Wno-".length());
  }

  /**
   * Precondition: a bare warning name such as "shadow", which becomes "-Wshadow".
   */
  private static @NotNull @NlsSafe String makeWarningOn(@NotNull @NlsSafe String warningOptName) {
    assert !isWarningOption(warningOptName);

    return "-W" + warningOptName;
  }

  /**
   * Precondition: a bare warning name such as "shadow", which becomes "-Wno-shadow".
   */
  private static @NotNull @NlsSafe String makeWarningOff(@NotNull @NlsSafe String warningOptName) {
    assert !isWarningOption(warningOptName);

    return "-Wno-" + warningOptName;
  }

  /**
   * The supplier runs only at warn debug level or above. A null message is not logged, and any
   * Throwable from building or logging the message is swallowed.
   */
  public static void warnClangd(@NotNull Logger logger, @NotNull Supplier<@NonNls String> logTask) {
    if (ClangDebugLevel.isWarnOrMore()) {
      try {
        final String message = logTask.get();
        if (message != null) {
          logger.warn(message);
        }
      }
      catch (Throwable ignored) {
        // nothing. skipping computation.
      }
    }
  }

  public static void warnClangd(@NotNull Logger logger, @NonNls @NotNull String msg) {
    warnClangd(logger, msg, null);
  }

  /**
   * The throwable may be null and is passed to the logger unchanged.
   */
  public static void warnClangd(@NotNull Logger logger, @NonNls @NotNull String msg,
                                @Nullable Throwable ex) {
    if (ClangDebugLevel.isWarnOrMore()) {
      logger.warn(msg, ex);
    }
  }

  public static void infoClangd(@NotNull Logger logger, @NonNls @NotNull String msg) {
    if (ClangDebugLevel.isInfoOrMore()) {
      logger.info(msg);
    }
  }

  /**
   * Trace-level messages are logged at info level once trace debugging is on. A null message, or
   * any Throwable from the supplier or the logger, is ignored.
   */
  public static void traceClangd(@NotNull Logger logger, @NotNull Supplier<@NonNls String> logTask) {
    if (ClangDebugLevel.isTraceOrMore()) {
      try {
        final String message = logTask.get();
        if (message != null) {
          logger.info(message);
        }
      }
      catch (Throwable ignored) {
        // nothing. skipping computation.
      }
    }
  }

  public static void traceClangd(@NotNull Logger logger, @NonNls @NotNull String msg) {
    if (ClangDebugLevel.isTraceOrMore()) {
      logger.info(msg);
    }
  }

  /**
   * Registers a verbatim command line for a file path. The map is created on the project at first
   * use, and a later call for the same path replaces the earlier one. getCompilationCommand looks
   * the map up by the input file's path.
   */
  public static void putCustomCommand(@NotNull Project project,
                                      @NotNull String forFile,
                                      @NotNull List<String> cmdLine) {
    Map<String, List<String>> commandsMap = project.getUserData(ClangDaemonContext.USER_DEFINED_COMPILATION_COMMANDS);
    if (commandsMap == null) {
      commandsMap = new HashMap<>();
      project.putUserData(ClangDaemonContext.USER_DEFINED_COMPILATION_COMMANDS, commandsMap);
    }
    commandsMap.put(forFile, cmdLine);
  }

  /**
   * clangd must be supported and allowed for the project. In unit tests the CLANGD_ON key decides,
   * and unset means off. Elsewhere a forced value wins over the settings, and missing settings
   * mean off.
   */
  public static boolean isClangdOn(@NotNull Project project) {
    if (!ClangdBridge.isClangdKindSupported(ClangLanguageService.Kind.Clangd)) {
      return false;
    }
    if (!isClangdAllowed(project)) {
      return false;
    }
    // In unit test mode the settings are never read.
    if (ApplicationManager.getApplication().isUnitTestMode() || hasKey(CLANGD_ON, project)) {
      return getKey(CLANGD_ON, project);
    }
    final ClangdSettings settings = ClangdSettings.getInstance(project);
    return settings != null && settings.isClangdOn();
  }

  public static boolean isClangdShowErrors(@NotNull Project project) {
    final ClangdSettings settings = ClangdSettings.getInstance(project);
    return settings != null && settings.isClangdShowErrors();
  }

  /** The WSL distribution clangd runs in for the project's toolchain; "" when clangd runs on this machine (no WSL toolchain here). */
  public static @NotNull String getCurrentWslMsId(@NotNull Project project) {
    return "";
  }

  /**
   * Forcing works only after isClangdAllowed passes; outside tests the project must still be
   * trusted.
   */
  public static void forceClangdOn(@NotNull Project project) {
    project.putUserData(CLANGD_ON, true);
  }

  public static void forceClangdOff(@NotNull Project project) {
    project.putUserData(CLANGD_ON, false);
  }

  /**
   * Clears the override so isClangdOn falls back to the settings outside tests.
   */
  public static void nonForceClangd(@NotNull Project project) {
    project.putUserData(CLANGD_ON, null);
  }

  /**
   * Same order as isClangdOn without the trust check: kind support, then the forced key (always
   * read in tests), then the settings.
   */
  public static boolean isClangdIndexerOn(@NotNull Project project) {
    if (!ClangdBridge.isClangdKindSupported(ClangLanguageService.Kind.Indexer)) return false;
    if (ApplicationManager.getApplication().isUnitTestMode() || hasKey(CLANGD_INDEXER_ON, project)) {
      return getKey(CLANGD_INDEXER_ON, project);
    }
    final ClangdSettings settings = ClangdSettings.getInstance(project);
    return settings != null && settings.isIndexerOn();
  }

  /**
   * Outside tests, without a forced value, the registry key decides instead of the clangd
   * settings.
   */
  public static boolean isClangdStatelessIndexerOn(@NotNull Project project) {
    if (!ClangdBridge.isClangdKindSupported(ClangLanguageService.Kind.StatelessIndexer)) return false;
    if (ApplicationManager.getApplication().isUnitTestMode() || hasKey(CLANGD_STATELESS_INDEXER_ON, project)) {
      return getKey(CLANGD_STATELESS_INDEXER_ON, project);
    }
    return Registry.is("clion.clang.clangd.index.stateless.on");
  }

  @TestOnly
  public static void forceClangdIndexerOn(@NotNull Project project) {
    project.putUserData(CLANGD_INDEXER_ON, true);
  }

  @TestOnly
  public static void forceClangdStatelessIndexerOn(@NotNull Project project) {
    project.putUserData(CLANGD_STATELESS_INDEXER_ON, true);
  }

  @TestOnly
  public static void forceClangdIndexerOff(@NotNull Project project) {
    project.putUserData(CLANGD_INDEXER_ON, false);
  }

  @TestOnly
  public static void nonForceClangdIndexer(@NotNull Project project) {
    project.putUserData(CLANGD_INDEXER_ON, null);
  }

  /**
   * A forced value wins. Otherwise both clangd and clang-tidy-via-clangd must be on in the
   * settings.
   */
  public static boolean isClangTidyViaClangdOn(@NotNull Project project) {
    if (hasKey(CLANGD_CLANG_TIDY_ON, project)) return getKey(CLANGD_CLANG_TIDY_ON, project);
    final ClangdSettings settings = ClangdSettings.getInstance(project);
    return settings != null && settings.isClangdOn() && settings.isClangTidyViaClangd();
  }

  @TestOnly
  public static void forceClangTidyViaClangdOn(@NotNull Project project) {
    project.putUserData(CLANGD_CLANG_TIDY_ON, true);
  }

  @TestOnly
  public static void forceClangTidyViaClangdOff(@NotNull Project project) {
    project.putUserData(CLANGD_CLANG_TIDY_ON, false);
  }

  /**
   * True for any forced value, on or off; a null project is never forced.
   */
  public static boolean isClangTidyViaClangdForced(@Nullable Project project) {
    return project != null && project.getUserData(CLANGD_CLANG_TIDY_ON) != null;
  }

  /**
   * These store the value under ClangdBridge's key, which this class never reads.
   */
  public static void forceClangdShowErrorsOn(@NotNull Project project) {
    project.putUserData(ClangdBridge.CLANGD_SHOW_ERRORS_ON, true);
  }

  public static void forceClangdShowErrorsOff(@NotNull Project project) {
    project.putUserData(ClangdBridge.CLANGD_SHOW_ERRORS_ON, false);
  }

  public static void nonForceClangdShowErrors(@NotNull Project project) {
    project.putUserData(ClangdBridge.CLANGD_SHOW_ERRORS_ON, null);
  }

  public static void forceClangdNavigationOn(@NotNull Project project) {
    project.putUserData(CLANGD_NAVIGATION_ON, true);
  }

  public static void forceClangdNavigationOff(@NotNull Project project) {
    project.putUserData(CLANGD_NAVIGATION_ON, false);
  }

  public static void stopForcingClangdNavigation(@NotNull Project project) {
    project.putUserData(CLANGD_NAVIGATION_ON, null);
  }

  /**
   * A forced value wins; otherwise the settings decide, and missing settings mean off.
   */
  public static boolean isNavigationViaClangd(@NotNull Project project) {
    if (hasKey(CLANGD_NAVIGATION_ON, project)) {
      return getKey(CLANGD_NAVIGATION_ON, project);
    }
    final ClangdSettings settings = ClangdSettings.getInstance(project);
    return settings != null && settings.isNavigationViaClangd();
  }

  /**
   * Same lookup as isNavigationViaClangd, using the parameter-info key and setting.
   */
  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  public static boolean isParameterInfoViaClangd(@NotNull Project project) {
    if (hasKey(CLANGD_PARAMETER_INFO_ON, project)) return getKey(CLANGD_PARAMETER_INFO_ON, project);
    final ClangdSettings settings = ClangdSettings.getInstance(project);
    return settings != null && settings.isParameterInfoViaClangd();
  }

  /**
   * True only when a project is given and the key holds a non-null value of any type.
   */
  public static boolean hasKey(@NotNull Key<?> projectKey, @Nullable Project project) {
    if (project != null) {
      final Object forced = project.getUserData(projectKey);
      return forced != null;
    }
    return false;
  }

  /**
   * False when the project is null or the key is unset, so callers check hasKey first to tell
   * "forced off" from "not forced".
   */
  public static boolean getKey(@NotNull Key<Boolean> projectKey, @Nullable Project project) {
    if (project != null) {
      final Boolean forced = project.getUserData(projectKey);
      if (forced != null) return forced;
    }
    return false;
  }

  /** The zero-based line and column of the offset in the file's document, null when the file has none. */
  public static @Nullable LineColumn getLineColumn(@NotNull PsiFile file, int offset) {
    final Document document = FileDocumentManager.getInstance().getDocument(file.getViewProvider().getVirtualFile());
    return document != null ? StringUtil.offsetToLineColumn(document.getText(), offset) : null;
  }

  /**
   * Divides by 1024 until the value is below 1024 or the largest unit is reached, with two
   * decimals. 1536 gives "1.50 KB" and 1023 gives "1023.00 B". Larger sizes stay in TB. The
   * decimal separator follows the default locale.
   */
  public static @NotNull String renderHumanReadableSize(long bytes) {
    final String[] suffix = {"B", "KB", "MB", "GB", "TB"};
    int i = 0;

    double dblBytes = bytes;
    while (dblBytes >= 1024 && i < suffix.length - 1) {
      dblBytes /= 1024;
      i++;
    }

    return String.format("%.2f %s", dblBytes, suffix[i]);
  }

  @SuppressWarnings("TypeParameterExtendsFinalClass")
  public static <T> @Nullable T waitForClangFuture(@NotNull Future<? extends Supplier<? extends T>> future)
    throws ExecutionException {
    // The wait is delegated to waitCancelAndWriteActionAware. A null supplier gives null;
    // otherwise the supplier is evaluated on the calling thread after the wait.
    final Supplier<? extends T> supplier = CidrConcurrentUtilsKt.waitCancelAndWriteActionAware(future, "clang future");
    return supplier != null ? supplier.get() : null;
  }

  /** Waits up to timeoutMs for clangd's answer; {@link ClangResponseTimeoutException} if it doesn't come. */
  public static <T> @Nullable T waitForClangFuture(@NotNull Future<T> future, long timeoutMs, @NonNls @NotNull String name)
    throws ExecutionException {
    try {
      // Cancellation and interruption handling belong to waitCancelAware; only its
      // TimeoutException is translated here.
      return CidrConcurrentUtilsKt.waitCancelAware(future, timeoutMs, name);
    }
    catch (TimeoutException e) {
      // The message names the request and the limit, e.g. "hover: no answer in 500 ms", and keeps
      // the timeout as the cause.
      throw new ClangResponseTimeoutException(name + ": no answer in " + timeoutMs + " ms", e);
    }
  }

  /** The future's value if it completed normally by now; null if it failed, was cancelled or is still running. */
  public static <T> @Nullable T getIfCompletedNormally(@NotNull Future<T> future) {
    // Checked first so future.get() below returns at once instead of blocking.
    if (!future.isDone() || future.isCancelled()) return null;
    try {
      return future.get();
    }
    catch (InterruptedException | ExecutionException e) {
      return null;
    }
  }

  /**
   * Counts as a server-side failure when the cause is any JsonRpcException, or a
   * ResponseErrorException whose message is exactly "invalid AST" or starts with "Request
   * cancelled". A null message never matches.
   */
  private static boolean isServerException(@NotNull ExecutionException ex) {
    return ex.getCause() instanceof JsonRpcException ||
           ex.getCause() instanceof ResponseErrorException && Objects.equals("invalid AST", ex.getCause().getMessage()) ||
           ex.getCause() instanceof ResponseErrorException &&
           ex.getCause().getMessage() != null &&
           ex.getCause().getMessage().startsWith("Request cancelled");
  }

  /**
   * Server-side failures are logged once as warnings, a TimeoutException cause as a plain warning,
   * and anything else as an error.
   */
  public static void logServerException(@NotNull Logger logger, @NotNull String message, @NotNull ExecutionException ex) {
    if (isServerException(ex)) {
      CidrLogService.logOnce(Level.WARNING, message, ex);
    }
    else if (ex.getCause() instanceof TimeoutException) {
      logger.warn(message, ex);
    }
    else {
      logger.error(message, ex);
    }
  }

  /**
   * Server-side failures are logged once as warnings and swallowed; any other failure is rethrown
   * unchanged.
   */
  public static void logIfServerExceptionOrRethrow(@NotNull ExecutionException ex)
    throws ExecutionException {
    if (isServerException(ex)) {
      CidrLogService.logOnce(Level.WARNING, ex.getMessage(), ex);
    }
    else {
      throw ex;
    }
  }

  /**
   * Remembers the header extension string at subscription time. On each code style change it is
   * compared with the current one, and on a change the remembered value is updated and a running
   * clangd server is shut down. Nothing happens when the extensions are unchanged or no service
   * has started.
   */
  public static void subscribeToStyleChanges(@NotNull ClangdLanguageServiceProvider provider,
                                             @NotNull Project project) {
    Ref<String> headerExtensions = new Ref<>(getCurrentHeaderExtensions(project));
    CodeStyleSettingsManager.getInstance(project).subscribe(new CodeStyleSettingsListener() {
      @Override
      public void codeStyleSettingsChanged(@NotNull CodeStyleSettingsChangeEvent event) {
        final String currentHeaderExtensions = getCurrentHeaderExtensions(project);
        // The Ref is updated before the shutdown, so repeated events with the same new extensions
        // trigger only one shutdown.
        if (!currentHeaderExtensions.equals(headerExtensions.get())) {
          headerExtensions.set(currentHeaderExtensions);
          final ClangLanguageService service = provider.getIfStarted();
          if (service != null) {
            service.shutDownServer();
          }
        }
      }
    });
  }

  /**
   * Concatenates each pair's header extension with a trailing ';', e.g. "h;hpp;". The string is
   * used only for comparison in subscribeToStyleChanges.
   */
  public static String getCurrentHeaderExtensions(@NotNull Project project) {
    List<FileExtensionPair> extensionPairs = ClangdBridge.getFileExtensions(project);
    StringBuilder headerExtBuilder = new StringBuilder();
    for (FileExtensionPair extensionPair : extensionPairs) {
      headerExtBuilder.append(extensionPair.myHeaderExt).append(';');
    }
    return headerExtBuilder.toString();
  }

  /**
   * Produces compact JSON with a "Checks" string and a "CheckOptions" array of key/value objects.
   * Example: {"Checks":"-*,bugprone-*","CheckOptions":[{"key":"k","value":"v"}]}. With no options
   * the array is empty.
   */
  public static @NotNull @NlsSafe String getClangTidyConfig(@NlsSafe @NotNull String checks,
                                                            @NotNull List<ClangTidyCheckOption> checkOptions) {
    JsonObject rootObject = new JsonObject();
    rootObject.addProperty("Checks", checks);
    JsonArray checkOptionsObject = new JsonArray();

    for (ClangTidyCheckOption checkOption : checkOptions) {
      checkOptionsObject.add(toJsonObject(checkOption));
    }

    rootObject.add("CheckOptions", checkOptionsObject);

    return rootObject.toString();
  }

  /**
   * One option as {"key": name, "value": value}.
   */
  private static @NotNull JsonElement toJsonObject(@NotNull ClangTidyCheckOption check) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("key", check.getOptionName());
    jsonObject.addProperty("value", check.getOptionValue());
    return jsonObject;
  }

  /**
   * Links both ways: whichever future completes first, normally or exceptionally, completes the
   * other with the same outcome.
   */
  public static <T> void tie(@NotNull CompletableFuture<T> first, @NotNull CompletableFuture<T> second) {
    propagate(first, second);
    propagate(second, first);
  }

  private static <T> void propagate(@NotNull CompletableFuture<T> from, @NotNull CompletableFuture<T> to) {
    from.whenComplete((res, ex) -> {
      // The isDone check stops the echo when the second future's completion triggers the callback
      // back onto the first.
      if (!to.isDone()) {
        if (ex != null) {
          to.completeExceptionally(ex);
        }
        else {
          to.complete(res);
        }
      }
    });
  }

  /**
   * Logs the tool and path at info level, then delegates to getClangToolVersion; the future's
   * value is the tool's version output.
   */
  public static CompletableFuture<String> getClangToolVersionAsync(@NotNull String toolName, @NotNull String path) {
    LOG.info("Checking " + toolName + " version (" + path + ")");
    return ClangToolsUtilKt.getClangToolVersion(path);
  }

  /**
   * Null document means 0 lines.
   */
  public static int skipPreamble(@Nullable Document document) {
    return document != null ? skipPreamble(document.getImmutableCharSequence()) : 0;
  }

  public static int skipPreamble(@Nullable CharSequence sequence) {
    if (sequence == null) return 0;

    int i = 0;
    while (i < sequence.length()) {
      final char chr = sequence.charAt(i);

      // Each directive, including backslash-continued lines, is consumed whole by skipDirective.
      if (chr == '#') {
        i = skipDirective(sequence, i);
        continue;
      }

      int nextI;
      // A helper returns its input index when nothing matched, so a changed index means something
      // was consumed.
      if ((nextI = skipBlockComment(sequence, i)) != i) {
        i = nextI;
        continue;
      }
      if ((nextI = skipLineComment(sequence, i)) != i) {
        i = nextI;
        continue;
      }

      // Any other character ends the preamble, and i then marks where counting stops.
      if (chr == '\n') {
        i = nextSignificantChar(sequence, i + 1); // skip whitespaces, so `\n` is not double counted
      }
      else {
        break;
      }
    }

    // count the lines in the skipped prefix
    int lines = 0;
    // Counts newlines in the consumed prefix; a line with no newline yet adds nothing.
    for (int k = 0; k < i; ++k) {
      if (sequence.charAt(k) == '\n') ++lines;
    }

    return lines;
  }

  /**
   * Starting at '#', returns the index just past the newline that ends the directive. A newline
   * whose previous non-blank character is '\' continues the directive, so "#define A \\\n 1\n" is
   * one directive. Comments and literals are skipped whole, so their newlines do not end it.
   * Without a final newline the length of the text is returned.
   */
  private static int skipDirective(@NotNull CharSequence sequence, int i) {
    if (startsWith(sequence, i, '#')) {
      ++i;

      while (i < sequence.length()) {
        int nextI;
        if ((nextI = skipBlockComment(sequence, i)) != i) {
          i = nextI;
          continue;
        }
        if ((nextI = skipLineComment(sequence, i)) != i) {
          i = nextI;
          continue;
        }
        if ((nextI = skipCharLiteral(sequence, i)) != i) {
          i = nextI;
          continue;
        }
        if ((nextI = skipStringLiteral(sequence, i)) != i) {
          i = nextI;
          continue;
        }
        if (i < sequence.length() && sequence.charAt(i) == '\n') {
          final int prevIndex = prevSignificantChar(sequence, i - 1);
          // prevSignificantChar skips spaces and tabs backwards, so trailing blanks after the
          // backslash still count as a continuation.
          if (sequence.charAt(prevIndex) != '\\') {
            return i + 1;
          }
        }
        i = nextSignificantChar(sequence, i + 1); // here can be directives continued on the next line
      }
    }
    return i;
  }

  private static int skipBlockComment(@NotNull CharSequence sequence, int i) {
    if (StringUtil.startsWith(sequence, i, "/*")) {
      i += 2;

      while (i < sequence.length()) {
        if (StringUtil.startsWith(sequence, i, "*/")) {
          return i + 2;
        }
        ++i;
      }
    }
    return i;
  }

  /**
   * From "//", returns the index after the ending newline; a backslash right before that newline
   * escapes it, so the comment goes on to the next line.
   */
  private static int skipLineComment(@NotNull CharSequence sequence, int i) {
    if (StringUtil.startsWith(sequence, i, "//")) {
      return skipUntil(sequence, i, '\n');
    }
    else {
      return i;
    }
  }

  /**
   * From a double quote, returns the index just past the next unescaped double quote, which may be
   * on a later line; any other start is returned unchanged.
   */
  private static int skipStringLiteral(@NotNull CharSequence sequence, int i) {
    if (startsWith(sequence, i, '"')) {
      return skipUntil(sequence, i, '"');
    }
    return i;
  }

  private static int skipCharLiteral(@NotNull CharSequence sequence, int i) {
    if (startsWith(sequence, i, '\'')) {
      return skipUntil(sequence, i, '\'');
    }
    return i;
  }

  /**
   * Skips whitespace except '\n', which callers treat as a line end; returns the length when only
   * such whitespace remains.
   */
  private static int nextSignificantChar(@NotNull CharSequence sequence, int i) {
    while (i < sequence.length()) {
      final char c = sequence.charAt(i);
      if (!Character.isWhitespace(c) || c == '\n') return i;
      ++i;
    }
    return i;
  }

  /**
   * Walks back over whitespace except '\n'; it stops at index 0 even when that character is
   * whitespace.
   */
  private static int prevSignificantChar(@NotNull CharSequence sequence, int i) {
    while (i > 0) {
      final char c = sequence.charAt(i);
      if (!Character.isWhitespace(c) || c == '\n') return i;
      --i;
    }
    return i;
  }

  /**
   * Starts scanning at i, so the opening quote or "//" itself is looked at first. A backslash
   * escapes the next character. Returns the index after the first unescaped targetChar, or the
   * length when there is none. Because blanks are skipped, targetChar must not be a space or tab.
   */
  private static int skipUntil(@NotNull CharSequence sequence, int i, char targetChar) {
    boolean escaped = false;
    while (i < sequence.length()) {
      final char c = sequence.charAt(i);
      if (escaped) {
        escaped = false;
      }
      else if (c == '\\') {
        escaped = true;
      }
      else if (c == targetChar) {
        return i + 1;
      }
      // Moving through nextSignificantChar skips blanks, so a backslash followed by spaces escapes
      // the next non-blank character or newline.
      i = nextSignificantChar(sequence, i + 1);
    }
    return i;
  }

  private static boolean startsWith(@NotNull CharSequence seq, int startIndex, char chr) {
    return startIndex < seq.length() && seq.charAt(startIndex) == chr;
  }

  /**
   * Returns the identifier covering offset, or null when offset is out of range, is not on a
   * letter, digit or underscore, or the run is only digits. Leading digits are left out of the
   * range: in "9abc" offset 2 gives [1, 4), and in "123" offset 1 gives null.
   */
  public static @Nullable TextRange findIdentifierRange(@NotNull CharSequence text, int offset) {
    if (offset < 0 || offset >= text.length()) return null;
    if (!isCppIdentifierPart(text.charAt(offset))) return null;

    int curOffset = offset;
    while (curOffset >= 0 && isCppIdentifierPart(text.charAt(curOffset))) {
      curOffset--;
    }
    // The loop stops one before the run, or at -1, so this moves to the run's first character.
    curOffset++;
    // Leading digits are skipped, but never past offset, so a run of digits up to offset ends on a
    // digit and is rejected below.
    while (Character.isDigit(text.charAt(curOffset)) && curOffset < offset) {
      curOffset++;
    }
    if (!isCppIdentifierStart(text.charAt(curOffset))) {
      return null;
    }
    final int startRange = curOffset;
    curOffset = offset;
    // The end is found from offset, not from the start, and is exclusive.
    while (curOffset < text.length() && isCppIdentifierPart(text.charAt(curOffset))) {
      curOffset++;
    }
    final int endRange = curOffset;

    return new TextRange(startRange, endRange);
  }

  /**
   * Uses Unicode letters and digits, not only ASCII.
   */
  private static boolean isCppIdentifierPart(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  private static boolean isCppIdentifierStart(char c) {
    return Character.isLetter(c) || c == '_';
  }

  /**
   * True when the WSL-side clangd directory for this revision is visible through the Windows share
   * path. Always false while a copy is in progress.
   */
  public static boolean clangdCopyInWslExists(@NotNull String wslMsId, @NotNull Project project) {
    if (copyToWSLInProgress.get()) {
      return false;
    }

    // Example shape: "//wsl.localhost/<distro>/tmp/clangd<revision>". Building it may block on
    // revision detection.
    String tmpWslClangdPath = getSystemIndependentUNCPrefix() + wslMsId + getWslClangdDirPath(project);

    return FileUtil.exists(tmpWslClangdPath);
  }

  /**
   * Windows 11 and newer use the wsl.localhost form; older systems use wsl$.
   */
  @NotNull
  public static String getSystemIndependentUNCPrefix() {
    return (SystemInfo.isWin11OrNewer ? SYSTEM_INDEPENDENT_WSL_LOCALHOST_PREFIX : SYSTEM_INDEPENDENT_UNC_PREFIX);
  }

  public static boolean startsWithAnyUNCPrefix(@NotNull String path) {
    return path.startsWith(SYSTEM_INDEPENDENT_WSL_LOCALHOST_PREFIX) || path.startsWith(SYSTEM_INDEPENDENT_UNC_PREFIX);
  }

  /**
   * Strips whichever WSL prefix is present, so "//wsl$/d/home" becomes "d/home", the distribution
   * name followed by the Linux path. Other paths come back unchanged.
   */
  @NotNull
  public static String pathWithoutUNCPrefix(@NotNull String path) {
    if (path.startsWith(SYSTEM_INDEPENDENT_WSL_LOCALHOST_PREFIX)) return path.substring(SYSTEM_INDEPENDENT_WSL_LOCALHOST_PREFIX.length());
    if (path.startsWith(SYSTEM_INDEPENDENT_UNC_PREFIX)) return path.substring(SYSTEM_INDEPENDENT_UNC_PREFIX.length());
    return path;
  }

  /**
   * Result of createCompilationCommand: the input and entry files, absolute working directory,
   * executable, switch list and joined define text.
   */
  private static final class ClangCompilationCommand {
    private final @NotNull VirtualFile inputFile;
    private final @NotNull VirtualFile entryFile;
    private final @NotNull String workingDir;
    private final @NotNull String compilerExecutable;
    private final @NotNull List<String> compilerOptions;
    private final @Nullable String preprocessorDefines;

    ClangCompilationCommand(@NotNull VirtualFile inputFile,
                            @NotNull VirtualFile entryFile,
                            @NotNull String workingDir,
                            @NotNull String compilerExecutable,
                            @NotNull List<String> compilerOptions, @Nullable String defines) {

      this.inputFile = inputFile;
      this.entryFile = entryFile;
      this.workingDir = workingDir;
      this.compilerExecutable = compilerExecutable;
      // Wrapped as an unmodifiable view, so holders cannot change the switch list.
      this.compilerOptions = Collections.unmodifiableList(compilerOptions);
      this.preprocessorDefines = defines;
    }
  }

  /**
   * The resolve configuration, root file and language kind chosen for a file.
   */
  public static class ResolveInfo {
    public final @NotNull OCResolveConfiguration configuration;
    public final @NotNull VirtualFile root;
    public final @NotNull OCLanguageKind languageKind;
    /**
     * True when the configuration was guessed; getCompilationCommand then marks the command's
     * Trustworthiness with with(2), unless a user-defined command replaces it.
     */
    public final boolean guessed;

    public ResolveInfo(@NotNull OCResolveConfiguration configuration,
                       @NotNull VirtualFile root,
                       @NotNull OCLanguageKind languageKind,
                       boolean guessed) {
      this.configuration = configuration;
      this.root = root;
      this.languageKind = languageKind;
      this.guessed = guessed;
    }
  }
}
