/*
 * Builds the project's C/C++ resolve configurations from the compilation database in the project's
 * base folder and publishes them. The constructor calls reload. reload turns each entry's
 * arguments into compiler settings: header search paths, macros, implicit includes and switches.
 * In a trusted project only, it adds the compiler's own include folders and macros, cached across
 * all workspaces by query command. A read that yields configurations is stored, bumps the
 * modification trackers and notifies listeners. It also registers the project folder and the
 * header folders outside it in the project model. Clients can supply configurations through
 * ModifiableModel instead, whose commit uses the same publishing path.
 */
package com.jetbrains.cidr.lang.workspace;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.ide.trustedProjects.TrustedProjects;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.OCFileTypeHelpers;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's C/C++ model: its resolve configurations, read from the compilation database {@code compile_commands.json}
 * in the project folder (one configuration holding each entry's file with the compiler settings of its command).
 */
public class OCWorkspace {
  /**
   * reload looks for this file name only in the project's base folder.
   */
  public static final String COMPILATION_DATABASE = "compile_commands.json";
  private static final Logger LOG = Logger.getInstance(OCWorkspace.class);
  /** What each compiler tells of its own include folders and macros, by the command asking it. */
  private static final Map<List<String>, CompilerInfo> ourCompilerInfos = new ConcurrentHashMap<>();

  private final @NotNull Project myProject;
  /**
   * Every list stored here is immutable and replaced as a whole by setConfigurations, so a reader
   * holds one consistent set without locking.
   */
  private volatile @NotNull List<OCResolveConfiguration> myConfigurations = Collections.emptyList();
  /**
   * The first configuration of the latest set, or null while there are none.
   */
  private volatile @Nullable OCResolveConfiguration mySelected;
  private final @NotNull OCWorkspaceModificationTrackers myModificationTrackers = new OCWorkspaceModificationTrackers();
  /**
   * Header search folders outside the project folder, from the latest read that produced
   * configurations. The list is refilled in place, and this same list object is the one handed to
   * the CidrWorkspace when it is created.
   */
  private final @NotNull List<File> myLibraryRoots = new CopyOnWriteArrayList<>();
  /**
   * Created on the first read that yields configurations and reused afterwards, keeping that first
   * read's folder as its content root.
   */
  private volatile @Nullable CidrWorkspace myCidrWorkspace;

  public OCWorkspace(@NotNull Project project) {
    myProject = project;
    // The database is read while the service is constructed, so getInstance alone loads it.
    reload();
  }

  public static @NotNull OCWorkspace getInstance(@NotNull Project project) {
    return project.getService(OCWorkspace.class);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull List<OCResolveConfiguration> getConfigurations() {
    return myConfigurations;
  }

  public @NotNull OCWorkspaceModificationTrackers getModificationTrackers() {
    return myModificationTrackers;
  }

  public @Nullable OCResolveConfiguration getSelectedConfiguration() {
    return mySelected;
  }

  /** The configurations that compile the file; for a header none compiles, all of them. */
  public @NotNull List<OCResolveConfiguration> getConfigurationsForFile(@Nullable VirtualFile file) {
    if (file == null) return Collections.emptyList();
    List<OCResolveConfiguration> result = new ArrayList<>();
    for (OCResolveConfiguration configuration : myConfigurations) {
      // A configuration claims the file only when it gives the file a declared language kind.
      if (configuration.getDeclaredLanguageKind(file) != null) result.add(configuration);
    }
    // Example: a header that no configuration declares gets every configuration, so it still
    // resolves with some settings, while an undeclared .cpp file gets an empty list. The list
    // returned here may be the workspace's own immutable list.
    return result.isEmpty() && !OCFileTypeHelpers.isSourceFile(file.getName()) ? myConfigurations : result;
  }

  /** Reads the compilation database again and tells the workspace listeners. */
  public void reload() {
    String basePath = myProject.getBasePath();
    // A project with no base path has no database to read.
    File database = basePath != null ? new File(basePath, COMPILATION_DATABASE) : null;
    List<OCResolveConfiguration> configurations = Collections.emptyList();
    if (database != null && database.isFile()) {
      try {
        // A readable database always yields exactly one configuration, even when its array has no
        // entries.
        configurations = List.of(readCompilationDatabase(myProject, database));
      }
      catch (IOException | RuntimeException e) {
        LOG.warn("Cannot read " + database, e);
      }
    }
    // Published even when empty, so a deleted or unreadable database clears the previous
    // configurations and listeners still hear of it.
    setConfigurations(configurations);
    // Configurations are non-empty only when the database existed, so database is non-null here.
    // An empty result leaves the project model and library roots from the previous read in place.
    if (!configurations.isEmpty()) initializeCidrWorkspace(database.getParentFile());
  }

  /**
   * Loads the read database into the project model as the workspace of the project: its folder the content root, the header search
   * folders outside it the library roots (those of the latest read).
   */
  private void initializeCidrWorkspace(@NotNull File folder) {
    Set<File> libraryRoots = new LinkedHashSet<>();
    for (OCResolveConfiguration configuration : myConfigurations) {
      // Takes every header search path of every configuration, both the entry's own and the
      // compiler's, and keeps those not inside the project folder. With strict false, the folder
      // itself counts as inside. The set keeps first-seen order and drops repeats, so /usr/include
      // reported for each entry appears once.
      configuration.getAllCompilerSettings().flatMap(settings -> settings.getHeadersSearchPaths().stream())
        .map(path -> new File(path.getPath())).filter(root -> !FileUtil.isAncestor(folder, root, false)).forEach(libraryRoots::add);
    }
    myLibraryRoots.clear();
    myLibraryRoots.addAll(libraryRoots);
    if (myCidrWorkspace == null) {
      myCidrWorkspace = new CidrWorkspace(myProject, List.of(folder), List.of(), List.of(), List.of(), myLibraryRoots);
    }
    // Called on every read that yields configurations, the first included, so the project model
    // sees the refilled library roots.
    myCidrWorkspace.initialize();
  }

  /** Makes [configurations] the workspace's, the first selected, and tells the listeners. */
  private void setConfigurations(@NotNull List<OCResolveConfiguration> configurations) {
    myConfigurations = configurations;
    // State and trackers change before the event is published, so a listener reacting
    // synchronously sees the new configurations.
    myModificationTrackers.incModificationCounts();
    mySelected = configurations.isEmpty() ? null : configurations.get(0);
    myProject.getMessageBus().syncPublisher(OCWorkspaceListener.TOPIC)
      .workspaceChanged(new OCWorkspaceListener.OCWorkspaceEvent(true));
  }

  static @NotNull OCResolveConfiguration readCompilationDatabase(@NotNull Project project, @NotNull File database) throws IOException {
    // The database must be a JSON array of objects, each with directory, file, and either
    // arguments or command.
    JsonArray entries = JsonParser.parseString(Files.readString(database.toPath())).getAsJsonArray();
    // Named after the folder that holds the database.
    OCResolveConfiguration configuration = new OCResolveConfiguration(project, database.getParentFile().getName());
    for (JsonElement element : entries) {
      JsonObject entry = element.getAsJsonObject();
      File directory = new File(entry.get("directory").getAsString());
      File file = new File(entry.get("file").getAsString());
      // A relative file is taken from the entry's directory: directory /p and file src/a.cpp give
      // /p/src/a.cpp.
      if (!file.isAbsolute()) file = new File(directory, file.getPath());

      List<String> args = new ArrayList<>();
      // arguments, already split, wins over command when both are present; command is split by
      // ClangUtils.
      if (entry.has("arguments")) {
        entry.get("arguments").getAsJsonArray().forEach(arg -> args.add(arg.getAsString()));
      }
      else {
        args.addAll(ClangUtils.splitCommandLine(entry.get("command").getAsString()));
      }
      // The source key is normalized and uses forward slashes on every platform, e.g.
      // /p/./src/../a.cpp becomes /p/a.cpp.
      String path = file.toPath().normalize().toString().replace(File.separatorChar, '/');
      // The language kind comes from the file name alone, not from any switch.
      OCLanguageKind kind = OCLanguageKind.fromFileName(file.getName());
      configuration.addSource(path, kind, compilerSettings(project, directory, file, kind, args));
    }
    return configuration;
  }

  private static @NotNull OCCompilerSettings compilerSettings(@NotNull Project project, @NotNull File directory, @NotNull File file,
                                                             @NotNull OCLanguageKind kind, @NotNull List<String> args) {
    // The first argument is the compiler; an entry without arguments gets an empty executable and
    // no switches.
    String executable = args.isEmpty() ? "" : args.get(0);
    List<String> switches = new ArrayList<>();
    List<HeadersSearchPath> headers = new ArrayList<>();
    List<String> defines = new ArrayList<>();
    List<VirtualFile> implicitIncludes = new ArrayList<>();
    // Starts at 1 to skip the compiler; i also advances inside the loop to consume a switch's
    // separate value.
    for (int i = 1; i < args.size(); i++) {
      String arg = args.get(i);
      // -o and the output path after it are left out of the switches.
      if (arg.equals("-o")) {
        i++;
        continue;
      }
      // -c and the source file itself are left out, whether the file is written relative to the
      // entry's directory or exactly as the entry's file.
      if (arg.equals("-c") || new File(directory, arg).getAbsoluteFile().equals(file.getAbsoluteFile()) || new File(arg).equals(file)) {
        continue;
      }
      // The implicit include is recorded only when the file exists. -include and its path still
      // reach the switches on this pass and the next.
      if (arg.equals("-include") && i + 1 < args.size()) {
        VirtualFile include = LocalFileSystem.getInstance().findFileByPath(absolute(directory, args.get(i + 1)));
        if (include != null) implicitIncludes.add(include);
      }
      // Joins a separate value so both spellings reach the same branch below, e.g. -I inc becomes
      // -Iinc and -D LEVEL=2 becomes -DLEVEL=2.
      if ((arg.equals("-I") || arg.equals("-isystem") || arg.equals("-D")) && i + 1 < args.size()) {
        arg = arg + args.get(++i);
      }
      if (arg.startsWith("-I")) {
        // Relative folders resolve against the entry's directory: -Iinc with directory /p gives
        // /p/inc.
        headers.add(new HeadersSearchPath(absolute(directory, arg.substring(2)), HeadersSearchPath.Kind.USER));
      }
      else if (arg.startsWith("-isystem")) {
        headers.add(new HeadersSearchPath(absolute(directory, arg.substring("-isystem".length())), HeadersSearchPath.Kind.SYSTEM));
      }
      else if (arg.startsWith("-D")) {
        String define = arg.substring(2);
        int eq = define.indexOf('=');
        // A macro without a value gets 1: -DDEBUG becomes #define DEBUG 1, and -DLEVEL=2 becomes
        // #define LEVEL 2.
        defines.add(eq < 0 ? "#define " + define + " 1" : "#define " + define.substring(0, eq) + " " + define.substring(eq + 1));
      }
      else if (arg.startsWith("-fmodule-map-file=")) {
        // The module map path is made absolute against the entry's directory.
        arg = "-fmodule-map-file=" + absolute(directory, arg.substring("-fmodule-map-file=".length()));
      }
      // Each kept argument stays among the switches, including the -I, -isystem and -D forms in
      // their joined spelling.
      switches.add(arg);
    }
    File compiler = findExecutable(directory, executable);
    // In an untrusted project the database's compiler is not run, and no compiler folders or
    // macros are added.
    CompilerInfo info = TrustedProjects.isProjectTrusted(project) ? compilerInfo(compiler, kind, switches)
                                                                  : new CompilerInfo(List.of(), List.of());
    // The compiler's folders come after the entry's own -I and -isystem paths.
    info.includeFolders().forEach(folder -> headers.add(new HeadersSearchPath(folder, HeadersSearchPath.Kind.SYSTEM)));
    // Inserted at the front, so the entry's -D lines follow the compiler's predefined macros for
    // the same name.
    defines.addAll(0, info.defines());
    return new OCCompilerSettings(OCCompilerKind.fromExecutable(executable), compiler, directory, new CidrCompilerSwitches(switches),
                                  headers, defines, Map.of(), implicitIncludes);
  }

  /**
   * The compiler's own include folders and predefined macros for the language and the entry's standard switches, as the compiler
   * tells them preprocessing empty input; asked once for each such command, and only in a trusted project.
   */
  private static @NotNull CompilerInfo compilerInfo(@NotNull File compiler, @NotNull OCLanguageKind kind, @NotNull List<String> switches) {
    // Example: an Objective-C++ file gives objective-c++, and a plain C file gives c.
    String language = (kind.isObjC() ? "objective-" : "") + (kind.isCpp() ? "c++" : "c");
    List<String> command = new ArrayList<>(List.of(compiler.getPath(), "-x", language));
    for (String option : switches) {
      // Only -std switches go into the query; they are also the only switches in the cache key.
      if (option.startsWith("-std")) command.add(option);
    }
    // -E -dM prints the macro definitions, -v prints the include search list, and - reads the
    // source from standard input.
    command.addAll(List.of("-E", "-dM", "-v", "-"));
    // The whole command is the key, so entries sharing compiler, language and -std reuse one
    // answer for the whole process. A failed answer is cached as empty lists too and is not
    // retried.
    return ourCompilerInfos.computeIfAbsent(command, OCWorkspace::askCompiler);
  }

  private static @NotNull CompilerInfo askCompiler(@NotNull List<String> command) {
    List<String> includeFolders = new ArrayList<>();
    List<String> defines = new ArrayList<>();
    try {
      // Error output is merged into standard output, so the search list printed by -v and the
      // macros from -dM are read from one stream.
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      // Closing standard input hands the compiler empty input to preprocess.
      process.getOutputStream().close();
      boolean inSearchList = false;
      // All output is read before waitFor, so the compiler cannot stall on a full pipe. Lines
      // between the two markers are include folders, trimmed and normalized.
      for (String line : new String(process.getInputStream().readAllBytes()).split("\n")) {
        if (line.startsWith("#define ")) defines.add(line);
        else if (line.startsWith("#include <...> search starts here:")) inSearchList = true;
        else if (line.startsWith("End of search list.")) inSearchList = false;
        else if (inSearchList) includeFolders.add(new File(line.trim()).toPath().normalize().toString());
      }
      // On a nonzero exit the parsed lines are discarded and the empty answer below is returned.
      if (process.waitFor() == 0) return new CompilerInfo(includeFolders, defines);
      LOG.warn("The compiler failed telling its include folders and macros: " + String.join(" ", command));
    }
    catch (IOException | InterruptedException e) {
      LOG.warn("Cannot ask the compiler for its include folders and macros: " + String.join(" ", command), e);
    }
    return new CompilerInfo(List.of(), List.of());
  }

  private record CompilerInfo(@NotNull List<String> includeFolders, @NotNull List<String> defines) {
  }

  /** The compiler as the build runs it: a bare name from the PATH, else the path from the entry's folder. */
  private static @NotNull File findExecutable(@NotNull File directory, @NotNull String executable) {
    // Only a bare name is looked up on PATH, taking the first executable match in PATH order, e.g.
    // clang++ may find /usr/bin/clang++.
    if (!executable.contains("/") && !executable.contains(File.separator)) {
      for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
        File candidate = new File(dir, executable);
        if (candidate.canExecute()) return candidate;
      }
    }
    // A path with a separator, or a bare name not found on PATH, resolves against the entry's
    // directory.
    return new File(absolute(directory, executable));
  }

  private static @NotNull String absolute(@NotNull File directory, @NotNull String path) {
    File file = new File(path);
    // Example: directory /p with ../inc gives /inc, while an absolute path is only normalized.
    return (file.isAbsolute() ? file : new File(directory, path)).toPath().normalize().toString();
  }

  /** A change of the configurations that a workspace client (a build system) contributes, applied on commit. */
  public @NotNull ModifiableModel getModifiableModel(@NotNull String clientKey, boolean replaceConfigurations) {
    // The returned model changes nothing until it is committed.
    return new ModifiableModel(replaceConfigurations);
  }

  /**
   * Collects the configurations one client adds, builds them in preCommit and swaps them in on
   * commit; dispose drops the built list.
   */
  public final class ModifiableModel implements Disposable {
    private final boolean myReplaceConfigurations;
    private final List<OCResolveConfiguration.ModifiableModel> myModels = new ArrayList<>();
    /**
     * Null until preCommit runs, and again after dispose.
     */
    private @Nullable List<OCResolveConfiguration> myBuilt;

    private ModifiableModel(boolean replaceConfigurations) {
      myReplaceConfigurations = replaceConfigurations;
    }

    public @NotNull OCResolveConfiguration.ModifiableModel addConfiguration(@NotNull String uniqueId,
                                                                          @NotNull String name,
                                                                          @Nullable OCVariant variant) {
      OCResolveConfiguration.ModifiableModel configuration = new OCResolveConfiguration.ModifiableModel(uniqueId);
      myModels.add(configuration);
      return configuration;
    }

    /** Builds the configurations, outside the write action. */
    public void preCommit() {
      // Without replacement, the workspace's configurations at this moment are kept, and the added
      // ones are appended after them.
      myBuilt = new ArrayList<>(myReplaceConfigurations ? List.of() : OCWorkspace.this.myConfigurations);
      for (OCResolveConfiguration.ModifiableModel configuration : myModels) myBuilt.add(configuration.build(myProject));
    }

    /** Makes the built configurations the workspace's and tells the listeners. */
    public void commit() {
      // Calling preCommit first is optional: commit builds here if it has not run or the model was
      // disposed.
      if (myBuilt == null) preCommit();
      // Copied into an immutable list, as every list stored in myConfigurations is.
      setConfigurations(List.copyOf(myBuilt));
    }

    @Override
    public void dispose() {
      myBuilt = null;
    }
  }
}
