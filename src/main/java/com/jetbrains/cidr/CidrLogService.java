/*
 * Holds the C/C++ support's shared logger and writes a message through it only the first time that
 * text is seen in the process, choosing error, warn or info by level.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.diagnostic.Logger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The C/C++ support's log; {@link #logOnce} writes each message once per run.
 */
public final class CidrLogService {
  public static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr");
  private static final Set<String> ourLogged = ConcurrentHashMap.newKeySet();

  private CidrLogService() {
  }

  public static void logOnce(@NotNull Level level, @NotNull String message) {
    logOnce(level, message, null);
  }

  public static void logOnce(@NotNull Level level, @Nullable String message, @Nullable Throwable t) {
    // The key is the text alone, whatever the level, so a null message counts as "null"; the
    // concurrent set lets only one racing thread log it.
    if (!ourLogged.add(String.valueOf(message))) return;
    // Levels from WARNING up to, but not including, SEVERE go to warn, and anything lower goes to
    // info.
    if (level.intValue() >= Level.SEVERE.intValue()) LOG.error(String.valueOf(message), t);
    else if (level.intValue() >= Level.WARNING.intValue()) LOG.warn(String.valueOf(message), t);
    else LOG.info(String.valueOf(message), t);
  }
}
