/*
 * Gson maps each entry onto the public fields, which stay null when the JSON lacks them.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.google.gson.reflect.TypeToken;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of a compilation database ({@code compile_commands.json}).
 */
public final class JSONCommand {
  /**
   * Carries the generic type List<JSONCommand> so Gson can read a whole database array.
   */
  public static final TypeToken<List<JSONCommand>> LIST_TYPE_TOKEN = new TypeToken<>() {};

  public String directory;
  public String file;
  public String command;
  public List<String> arguments;

  public @NotNull List<String> getCommandAsArgs() {
    // The arguments array wins; only when it is absent is the single command string split into
    // arguments.
    return arguments != null ? arguments : ClangUtils.splitCommandLine(command);
  }
}
