/*
 * Records a trace of notifications, each paired with a snapshot of what the IDE facade reported
 * for a chosen set of files at that moment. Each new snapshot is built file by file from the live
 * facade and compared with the previous one. When nothing changed, the earlier instance is reused,
 * so runs of identical states share one object. Snapshots implement ClangIdeFacade themselves, so
 * a loaded history can answer facade queries from recorded data instead of a live project.
 * Histories are read back from JSON through Gson, using a custom deserializer to pick the concrete
 * notification class, and printed as indented text.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.OpenRequestId;
import com.jetbrains.cidr.lang.daemon.clang.clangd.SimpleOpenRequestId;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIdeFacade;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdCompilationCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TraceEnvironmentHistory {
  public static final @NotNull String TITLE = "=== ENVIRONMENT HISTORY ===";

  /**
   * Grows in step with myFacadeSnapshots: entry i of each list belongs to the same event, and
   * print relies on both lists having the same length.
   */
  private final @NotNull List<TraceNotification> myNotifications = new ArrayList<>();
  private final @NotNull List<TraceClangIdeFacadeSnapshot> myFacadeSnapshots = new ArrayList<>();

  /**
   * Builds a fresh Gson with the polymorphic notification adapter and reads the whole history from
   * the file; the reader is closed by try-with-resources even when parsing throws.
   */
  public static @NotNull TraceEnvironmentHistory loadFromFile(final @NotNull File file) throws IOException {
    Gson gson = new GsonBuilder()
      .registerTypeAdapter(TraceNotification.class, new TraceNotificationDeserializer())
      .create();

    final TraceEnvironmentHistory result;
    try (final BufferedReader reader = new BufferedReader(new FileReader(file))) {
      result = gson.fromJson(reader, TraceEnvironmentHistory.class);
    }

    return result;
  }

  /**
   * Same Gson setup as loadFromFile, but reads from an in-memory JSON string, so no IOException is
   * declared.
   */
  public static @NotNull TraceEnvironmentHistory loadFromContent(final @NotNull String content) {
    Gson gson = new GsonBuilder()
      .registerTypeAdapter(TraceNotification.class, new TraceNotificationDeserializer())
      .create();

    final TraceEnvironmentHistory result;
    try (final StringReader reader = new StringReader(content)) {
      result = gson.fromJson(reader, TraceEnvironmentHistory.class);
    }

    return result;
  }

  public @NotNull List<TraceNotification> getNotifications() {
    return myNotifications;
  }

  public @NotNull List<? extends ClangIdeFacade> getFacadeSnapshots() {
    return myFacadeSnapshots;
  }

  /**
   * Appends the notification, then appends one snapshot for it. The first snapshot has no
   * predecessor, so it comes straight from create; later ones go through makeNext, which may
   * append the same object as the previous entry.
   */
  public void onNotification(
    final @NotNull TraceNotification notification,
    final @NotNull ClangIdeFacade facade,
    final @NotNull Project project,
    final @NotNull List<VirtualFile> interestingFiles
  ) {
    myNotifications.add(notification);

    if (myFacadeSnapshots.isEmpty()) {
      myFacadeSnapshots.add(
        TraceClangIdeFacadeSnapshot.create(
          facade, project, interestingFiles
        )
      );
    }
    else {
      final TraceClangIdeFacadeSnapshot last = myFacadeSnapshots.get(myFacadeSnapshots.size() - 1);

      myFacadeSnapshots.add(
        TraceClangIdeFacadeSnapshot.makeNext(
          facade, project, interestingFiles, last
        )
      );
    }
  }

  /**
   * Writes a header with the notification count, then for each index i the notification line
   * followed by snapshot i, nested six indent levels deeper.
   */
  public void print(
    final @NotNull PrintWriter writer,
    int idt
  ) {
    TraceUtils.indent(writer, idt).println(
      "ENVIRONMENT HISTORY, tracked " +
      myNotifications.size() +
      " notifications"
    );

    // An empty history prints only the header line.
    if (myNotifications.isEmpty()) {
      return;
    }

    TraceUtils.indent(writer, idt).println("  NOTIFICATIONS");

    for (int i = 0; i < myNotifications.size(); i++) {
      final TraceNotification notification = myNotifications.get(i);
      TraceUtils.indent(writer, idt).println("    " + notification);

      final TraceClangIdeFacadeSnapshot facadeSnapshot = myFacadeSnapshots.get(i);
      // The snapshot prints its own header at idt + 6 and its files at idt + 10, with file fields
      // at idt + 12; for idt = 0 that is levels 6, 10 and 12.
      facadeSnapshot.print(writer, idt + 3 * 2);
    }
  }

  @Override
  public String toString() {
    // Renders through print at indent 0 into a string buffer and flushes the PrintWriter before
    // reading the text back.
    final StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw);

    print(pw, 0);

    pw.flush();
    return sw.toString();
  }

  /**
   * Immutable view of the per-file state at one moment, keyed by file URL, that serves recorded
   * values through the facade interface.
   */
  private static class TraceClangIdeFacadeSnapshot implements ClangIdeFacade {
    /**
     * A TreeMap, so iteration, printing and equality all follow URL order, whatever order the
     * files were supplied in.
     */
    private final @NotNull SortedMap<String, TraceVirtualFileSnapshot> myFilesMap;

    /**
     * Takes a fresh snapshot and returns prev instead when the two are equal by file map, so
     * unchanged consecutive states share a single instance.
     */
    public static @NotNull TraceClangIdeFacadeSnapshot makeNext(
      final @NotNull ClangIdeFacade facade,
      final @NotNull Project project,
      final @NotNull List<VirtualFile> interestingFiles,
      final @NotNull TraceClangIdeFacadeSnapshot prev
    ) {
      final TraceClangIdeFacadeSnapshot next = create(facade, project, interestingFiles);

      if (prev.equals(next)) {
        return prev;
      }
      else {
        return next;
      }
    }

    /**
     * Captures every file in interestingFiles under its URL; a file listed twice yields a single
     * map entry, because the second put replaces the first.
     */
    public static TraceClangIdeFacadeSnapshot create(
      final @NotNull ClangIdeFacade facade,
      final @NotNull Project project,
      final @NotNull List<VirtualFile> interestingFiles
    ) {
      final SortedMap<String, TraceVirtualFileSnapshot> nextFilesMap = new TreeMap<>();

      for (final VirtualFile file : interestingFiles) {
        nextFilesMap.put(
          file.getUrl(),
          TraceVirtualFileSnapshot.create(
            facade, project, file.getUrl(), file
          )
        );
      }

      return new TraceClangIdeFacadeSnapshot(nextFilesMap);
    }

    private TraceClangIdeFacadeSnapshot(final @NotNull SortedMap<String, TraceVirtualFileSnapshot> filesMap) {
      myFilesMap = filesMap;
    }

    /**
     * No-argument constructor that gives Gson an instance with an empty map to fill from JSON.
     */
    private TraceClangIdeFacadeSnapshot() {
      myFilesMap = new TreeMap<>();
    }

    @Override
    public @Nullable VirtualFile getVirtualFile(final @NotNull String url) {
      return null;
    }

    @Override
    public @Nullable Document getDocument(final @NotNull VirtualFile file) {
      final String text = getText(file);
      if (text == null) {
        return null;
      }
      return new DocumentImpl(text);
    }

    @Override
    public @NotNull List<OpenRequestId> getOpenRequests(
      final @NotNull Project project,
      final @NotNull VirtualFile file
    ) {
      // Open request IDs are stored as plain strings and wrapped back into SimpleOpenRequestId
      // objects on each call.
      final List<String> requests = myFilesMap.get(file.getUrl()).openRequests;
      return requests.stream().map(x -> new SimpleOpenRequestId(x)).collect(Collectors.toList());
    }

    @Override
    public boolean isModified(final @NotNull VirtualFile file) {
      return myFilesMap.get(file.getUrl()).modified;
    }

    @Override
    public @Nullable String getText(final @NotNull VirtualFile file) {
      final TraceVirtualFileSnapshot fileSnapshot = myFilesMap.get(file.getUrl());
      return fileSnapshot != null ? fileSnapshot.text : null;
    }

    @Override
    public @NotNull String getText(@NotNull VirtualFile file, @NotNull Document document) {
      final TraceVirtualFileSnapshot fileSnapshot = myFilesMap.get(file.getUrl());
      if (fileSnapshot != null && fileSnapshot.text != null) {
        return fileSnapshot.text;
      }

      return document.getText();
    }

    @Override
    public @Nullable ClangdCompilationCommand getCompilationCommand(
      final @NotNull Project project,
      final @NotNull VirtualFile file
    ) {
      return myFilesMap.get(file.getUrl()).compilationCommand;
    }

    @Override
    public @Nullable String getClangTidyConfig(
      final @NotNull Project project,
      final @NotNull VirtualFile file,
      final boolean takeOurClangTidyConfig
    ) {
      // When takeOurClangTidyConfig is true, the fixed string is returned without consulting the
      // map; otherwise the recorded checks for the file's URL are returned.
      return takeOurClangTidyConfig ? "-*" : myFilesMap.get(file.getUrl()).clangTidyChecks;
    }

    @Override
    public @Nullable Long getPsiModificationCounter(@NotNull Project project) {
      return null;
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      final TraceClangIdeFacadeSnapshot snapshot = (TraceClangIdeFacadeSnapshot)o;
      return Objects.equals(myFilesMap, snapshot.myFilesMap);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myFilesMap);
    }

    public void print(
      final @NotNull PrintWriter writer,
      int idt
    ) {
      TraceUtils.indent(writer, idt).println(
        "FACADE SNAPSHOT, contains " +
        myFilesMap.size() +
        " file states"
      );

      // File entries are printed with an extra 2 here plus 2 more in the call below, so they sit
      // four levels under the snapshot header.
      idt += 2;

      for (final Map.Entry<String, TraceVirtualFileSnapshot> entry : myFilesMap.entrySet()) {
        final TraceVirtualFileSnapshot fileSnapshot = entry.getValue();

        fileSnapshot.print(writer, idt + 2);
      }
    }


  }

  /**
   * Value record of one file's facade state: open request IDs, text, modified flag, compilation
   * command and clang-tidy checks.
   */
  private static class TraceVirtualFileSnapshot {
    public final @NotNull String url;
    public final @NotNull List<String> openRequests;
    public final @Nullable String text;
    public final boolean modified;
    public final @Nullable ClangdCompilationCommand compilationCommand;
    public final @Nullable String clangTidyChecks;

    /**
     * With a null VirtualFile, records only the URL plus empty requests, null text, false and
     * nulls. Otherwise it queries the facade once for each field and stores the file's own URL.
     */
    public static @NotNull TraceVirtualFileSnapshot create(
      final @NotNull ClangIdeFacade facade,
      final @NotNull Project project,
      final @NotNull String url,
      final @Nullable VirtualFile vf
    ) {
      if (vf == null) {
        return new TraceVirtualFileSnapshot(
          url,
          Collections.emptyList(),
          null,
          false,
          null,
          null
        );
      }

      final List<String> openRequests =
        facade.getOpenRequests(project, vf).stream().map(x -> x.getId()).collect(Collectors.toList());

      return new TraceVirtualFileSnapshot(
        vf.getUrl(),
        openRequests,
        facade.getText(vf),
        facade.isModified(vf),
        facade.getCompilationCommand(project, vf),
        facade.getClangTidyConfig(project, vf, false)
      );
    }

    private TraceVirtualFileSnapshot(
      final @NotNull String url,
      final @NotNull List<String> openRequests,
      final @Nullable String text,
      final boolean modified,
      final @Nullable ClangdCompilationCommand compilationCommand,
      final @Nullable String clangTidyChecks
    ) {
      this.url = url;
      this.openRequests = openRequests;
      this.text = text;
      this.modified = modified;
      this.compilationCommand = compilationCommand;
      this.clangTidyChecks = clangTidyChecks;
    }

    /**
     * No-argument constructor that Gson can instantiate; fields present in the JSON overwrite
     * these defaults.
     */
    private TraceVirtualFileSnapshot() {
      url = "";
      openRequests = Collections.singletonList("");
      text = null;
      modified = false;
      compilationCommand = null;
      clangTidyChecks = null;
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      final TraceVirtualFileSnapshot snapshot = (TraceVirtualFileSnapshot)o;
      // Compares all six fields, so a change in any one of them, including text or open requests,
      // makes makeNext keep the new snapshot.
      return modified == snapshot.modified &&
             Objects.equals(url, snapshot.url) &&
             Objects.equals(openRequests, snapshot.openRequests) &&
             Objects.equals(text, snapshot.text) &&
             Objects.equals(compilationCommand, snapshot.compilationCommand) &&
             Objects.equals(clangTidyChecks, snapshot.clangTidyChecks);
    }

    @Override
    public int hashCode() {
      return Objects.hash(url, openRequests, text, modified, compilationCommand, clangTidyChecks);
    }


    public void print(
      final @NotNull PrintWriter writer,
      int idt
    ) {
      TraceUtils.indent(writer, idt).println("FILE SNAPSHOT (" + url + ")");
      idt += 2;
      TraceUtils.indent(writer, idt).println("Editors = " + openRequests);
      // Text is passed through escapeLineBreaks so multi-line file contents stay on a single
      // output line.
      TraceUtils.indent(writer, idt).println("Text = " + TraceUtils.escapeLineBreaks(text));
      TraceUtils.indent(writer, idt).println("Modified = " + modified);
      TraceUtils.indent(writer, idt).println("Compilation command = " + compilationCommand);
      TraceUtils.indent(writer, idt).println("Clang tidy checks = " + clangTidyChecks);
    }
  }

  /**
   * Chooses the concrete notification subclass from the JSON's kind field, because Gson cannot
   * instantiate the TraceNotification type directly.
   */
  private static class TraceNotificationDeserializer implements JsonDeserializer<TraceNotification> {

    @Override
    public TraceNotification deserialize(
      final JsonElement json,
      final Type typeOfT,
      final JsonDeserializationContext context
    ) throws JsonParseException {
      final JsonObject jObject = json.getAsJsonObject();

      // The "myKind" string must match a Kind constant name exactly; any other value makes
      // Enum.valueOf throw IllegalArgumentException.
      final TraceNotification.Kind kind =
        TraceNotification.Kind.valueOf(
          jObject.get("myKind").getAsString()
        );

      // Each case delegates to the context with a concrete subclass type. The adapter is
      // registered only for TraceNotification itself, so this does not call back into this
      // deserializer.
      switch (kind) {
        case Open:
          return context.deserialize(json, TraceOpenNotification.class);
        case Close:
          return context.deserialize(json, TraceCloseNotification.class);
        case Reparse:
          return context.deserialize(json, TraceReparseNotification.class);
        case CancelParse:
          return context.deserialize(json, TraceCancelParseNotification.class);
        case Change:
          return context.deserialize(json, TraceChangeNotification.class);
        case Save:
          return context.deserialize(json, TraceSaveNotification.class);
        case Delete:
          return context.deserialize(json, TraceDeleteNotification.class);
        case Move:
          return context.deserialize(json, TraceMoveNotification.class);
      }

      return null;
    }
  }
}
