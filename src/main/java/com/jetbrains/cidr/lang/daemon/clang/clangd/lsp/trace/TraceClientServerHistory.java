/*
 * Collects client-server trace messages in order, either fed one at a time through accept or read
 * back from text written by print. Getters return snapshots, optionally filtered by direction, and
 * print writes each message in the format TraceClientServerMessage.parse reads.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class TraceClientServerHistory implements Consumer<TraceClientServerMessage> {
  @NotNull
  private final List<TraceClientServerMessage> myMessages;

  public TraceClientServerHistory() {
    // A synchronized list, so accept and the getters' toArray copies each hold the list's lock.
    myMessages = Collections.synchronizedList(new ArrayList<>());
  }

  public TraceClientServerHistory(@NotNull Reader inReader) throws IOException {
    // Messages are read until parse returns null, at end of input or at a title that is not a
    // header; closing the BufferedReader also closes inReader.
    try (BufferedReader reader = new BufferedReader(inReader)) {
      myMessages = new ArrayList<>();

      TraceClientServerMessage next;
      while ((next = TraceClientServerMessage.parse(reader)) != null) {
        myMessages.add(next);
      }
    }
  }

  @Override
  public void accept(@NotNull TraceClientServerMessage message) {
    myMessages.add(message);
  }

  @NotNull
  public List<TraceClientServerMessage> getMessages() {
    // The toArray copy keeps the result unchanged by later accept calls; the returned list is
    // fixed-size.
    return Arrays.asList(myMessages.toArray(new TraceClientServerMessage[0]));
  }

  @NotNull
  public List<TraceClientServerMessage> getIncomingMessages() {
    // Incoming means responses and outgoing means requests.
    return Arrays.stream(myMessages.toArray(new TraceClientServerMessage[0]))
      .filter(message -> message.getKind() == TraceClientServerMessageKind.Response)
      .collect(Collectors.toList());
  }

  @NotNull
  public List<TraceClientServerMessage> getOutgoingMessages() {
    return Arrays.stream(myMessages.toArray(new TraceClientServerMessage[0]))
      .filter(message -> message.getKind() == TraceClientServerMessageKind.Request)
      .collect(Collectors.toList());
  }

  public void print(@NotNull PrintWriter writer, int idt) {
    for (TraceClientServerMessage message : getMessages()) {
      message.print(writer, idt);
    }
  }

  @NotNull
  public static final String TITLE = "=== CLIENT-SERVER HISTORY ===";
}
