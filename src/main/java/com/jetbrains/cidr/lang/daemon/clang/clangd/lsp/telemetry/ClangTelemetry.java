/*
 * Keeps three independent counter groups for one clangd service: general parse and module counts,
 * preamble outcomes, and a clients group. Each counter map is concurrent, so server callbacks on
 * any thread can bump counts while readers walk the maps.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.telemetry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * What a clangd service counts about its server's work and its clients' requests.
 */
public class ClangTelemetry {
  /**
   * Created once with the object and never replaced, so the getters always hand back the same live
   * instances.
   */
  private final @NotNull General myGeneralTelemetry = new General();
  private final @NotNull Preamble myPreambleTelemetry = new Preamble();
  private final @NotNull ClangClientsTelemetry myClientsTelemetry = new ClangClientsTelemetry();

  public @NotNull General getGeneralTelemetry() {
    return myGeneralTelemetry;
  }

  public @NotNull Preamble getPreambleTelemetry() {
    return myPreambleTelemetry;
  }

  /** How the IDE's clients fared asking clangd. */
  public @NotNull ClangClientsTelemetry getClientsTelemetry() {
    return myClientsTelemetry;
  }

  /**
   * Preambles parsed, reused, failed (by error) and cancelled, per file path.
   */
  public static class Preamble {
    private final Map<String, Integer> myParses = new ConcurrentHashMap<>();
    private final Map<String, Integer> myReuses = new ConcurrentHashMap<>();
    private final Map<String, Integer> myCancels = new ConcurrentHashMap<>();
    private final Map<String, Map<BuildPreambleError, Integer>> myFailures = new ConcurrentHashMap<>();

    /**
     * merge starts a missing path at 1 and otherwise adds 1 in one atomic step; for example, three
     * calls for a.cpp leave 3.
     */
    public void preambleParsed(@NotNull String path) {
      myParses.merge(path, 1, Integer::sum);
    }

    public void preambleReused(@NotNull String path) {
      myReuses.merge(path, 1, Integer::sum);
    }

    public void preambleCancelled(@NotNull String path) {
      myCancels.merge(path, 1, Integer::sum);
    }

    /**
     * Counts are kept per path and per error. For example, two DidntHitTargetFile failures and one
     * Other for a.cpp store {DidntHitTargetFile=2, Other=1}.
     */
    public void preambleFailed(@NotNull String path, @NotNull BuildPreambleError error) {
      myFailures.computeIfAbsent(path, p -> new ConcurrentHashMap<>()).merge(error, 1, Integer::sum);
    }

    /**
     * A path never seen reads 0 rather than causing an error.
     */
    public int getPreambleParses(@NotNull String path) {
      return myParses.getOrDefault(path, 0);
    }

    public int getPreambleReuses(@NotNull String path) {
      return myReuses.getOrDefault(path, 0);
    }

    public int getPreambleCancels(@NotNull String path) {
      return myCancels.getOrDefault(path, 0);
    }

    /**
     * Sums every error count for the path: with the example above it returns 3, and it returns 0
     * for a path that never failed.
     */
    public int getPreambleFailures(@NotNull String path) {
      return myFailures.getOrDefault(path, Map.of()).values().stream().mapToInt(Integer::intValue).sum();
    }

    public int getPreambleFailures(@NotNull String path, @NotNull BuildPreambleError error) {
      return myFailures.getOrDefault(path, Map.of()).getOrDefault(error, 0);
    }
  }

  /**
   * Parses started and finished, per file path, and compilations per module.
   */
  public static class General {
    private final Map<String, ParseStats> myParsedFiles = new ConcurrentHashMap<>();
    private final Map<String, Integer> myCompiledModules = new ConcurrentHashMap<>();

    public void parseStarted(@NotNull String path) {
      // Creates the path's stats on first use, then increments the counter on that shared object.
      myParsedFiles.computeIfAbsent(path, p -> new ParseStats()).parseStartedCounter++;
    }

    public void parseFinished(@NotNull String path) {
      myParsedFiles.computeIfAbsent(path, p -> new ParseStats()).parseFinishedCounter++;
    }

    public void moduleCompiled(@NotNull String name) {
      myCompiledModules.merge(name, 1, Integer::sum);
    }

    /**
     * Walks the live concurrent map. Entries added during the walk may or may not be seen, and no
     * lock is held.
     */
    public void forEachParsedFile(@NotNull BiConsumer<String, ParseStats> consumer) {
      myParsedFiles.forEach(consumer);
    }

    public void forEachCompiledModule(@NotNull BiConsumer<String, Integer> consumer) {
      myCompiledModules.forEach(consumer);
    }
  }

  /**
   * One instance per parsed path, shared with readers through forEachParsedFile; its public fields
   * are read directly.
   */
  public static class ParseStats {
    public volatile int parseStartedCounter;
    public volatile int parseFinishedCounter;
  }
}
