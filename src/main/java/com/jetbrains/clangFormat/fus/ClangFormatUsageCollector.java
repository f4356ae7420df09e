/*
 * Declares the cidr.clang.format counter statistics group with two events: one plain, and one with
 * a boolean "enabled" field. Callers log through the public event IDs, and getGroup hands the
 * group to the statistics framework.
 */
package com.jetbrains.clangFormat.fus;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;

import org.jetbrains.annotations.NotNull;

public final class ClangFormatUsageCollector extends CounterUsagesCollector {
  /**
   * GROUP must stay above the events that register into it, because static fields initialize in
   * textual order.
   */
  private static final EventLogGroup GROUP = new EventLogGroup("cidr.clang.format", 1);

  public static final EventId clangFormatFileCreated = GROUP.registerEvent("clang.format.file.created");

  public static final EventId1<Boolean> clangFormatActionWithCF =
    GROUP.registerEvent("action.with.clang.format", EventFields.Boolean("enabled"));

  @Override
  public @NotNull EventLogGroup getGroup() {
    return GROUP;
  }
}
