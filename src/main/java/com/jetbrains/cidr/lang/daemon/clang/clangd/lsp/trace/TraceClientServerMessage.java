/*
 * One traced client-server message, either a request going out or a response coming in, with its
 * raw text. print writes a header naming the direction, followed by the text's lines indented by
 * INDENT more, and parse reads one such block back. Repeated parse calls on one reader therefore
 * walk through a printed history.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace;

import com.intellij.openapi.util.text.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TraceClientServerMessage {
  private static final int INDENT = 2;
  private static final String INCOMING_HEADER = "<----- (incoming)";
  private static final String OUTGOING_HEADER = "-----> (outgoing)";

  @NotNull
  private final TraceClientServerMessageKind myKind;
  @NotNull
  private final String                       myMessage;

  @NotNull
  public static TraceClientServerMessage request(@NotNull String message) {
    return new TraceClientServerMessage(TraceClientServerMessageKind.Request, message);
  }

  @NotNull
  public static TraceClientServerMessage response(@NotNull String message) {
    return new TraceClientServerMessage(TraceClientServerMessageKind.Response, message);
  }

  private TraceClientServerMessage(@NotNull TraceClientServerMessageKind kind, @NotNull String message) {
    myKind = kind;
    myMessage = message;
  }

  @NotNull
  public TraceClientServerMessageKind getKind() {
    return myKind;
  }

  @NotNull
  public String getMessage() {
    return myMessage;
  }

  @Override
  public String toString() {
    return "TraceClientServerMessage{" +
           "myKind=" + myKind +
           ", myMessage='" + myMessage + '\'' +
           '}';
  }

  /**
   * The header ends with the line count from split: "a\nb" gives OUTGOING_HEADER followed by 2,
   * while "a\n" gives 1 because split drops trailing empty parts; parse ignores this count and
   * ends a block at the next header.
   */
  public void print(@NotNull PrintWriter writer, int idt) {
    // write title
    String[] lines = myMessage.split("\n");
    switch (myKind) {
      case Request:
        TraceUtils.indent(writer, idt).println(OUTGOING_HEADER + ' ' + lines.length);
        break;
      case Response:
        TraceUtils.indent(writer, idt).println(INCOMING_HEADER + ' ' + lines.length);
        break;
      default:
        throw new AssertionError("Unexpected: " + myKind);
    }
    // write message
    for (String line : lines) {
      TraceUtils.indent(writer, idt + INDENT).println(line);
    }
  }

  @Nullable
  public static TraceClientServerMessage parse(@NotNull BufferedReader reader) throws IOException {
    // read title
    String line;
    String title;

    // skip empty lines
    while ((title = reader.readLine()) != null) {
      if (!StringUtil.isEmpty(title)) break;
    }
    if (title == null) return null;

    // read message
    List<String> messageLines = new ArrayList<>();
    while ((line = reader.readLine()) != null) {
      if (line.startsWith(OUTGOING_HEADER) || line.startsWith(INCOMING_HEADER)) break;
      // substring(INDENT) removes the two leading characters of each body line, the indent that
      // print adds.
      messageLines.add(line.substring(INDENT));
      // Marking after each body line lets reset rewind to the start of the line after it; the
      // limit, both headers' combined length of 34 characters, leaves room to read one header line
      // with its count.
      reader.mark((OUTGOING_HEADER + INCOMING_HEADER).length());
    }
    if (line != null) {
      // step back so the next header is read by the following parse call
      reader.reset();
    }

    // build message
    TraceClientServerMessageKind kind;
    // The kind is decided only after the body is consumed; a title that is not a header yields
    // null, which ends a history read.
    if (title.startsWith(OUTGOING_HEADER)) {
      kind = TraceClientServerMessageKind.Request;
    }
    else if (title.startsWith(INCOMING_HEADER)) {
      kind = TraceClientServerMessageKind.Response;
    }
    else {
      return null;
    }
    return new TraceClientServerMessage(kind, String.join("\n", messageLines));
  }
}
