package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * The memory of a clangd server process in bytes, as the system reports it (Linux /proc): what it uses now, the most it used, and
 * the machine's memory, the most it may use.
 */
public class ClangMemoryUsageWatchDog {
  private final long myPid;

  public ClangMemoryUsageWatchDog(long pid) {
    myPid = pid;
  }

  public long getCurrentMemory() {
    // /proc reports kB: "VmRSS:   2048 kB" gives 2048 * 1024 = 2097152 bytes.
    return readKb("/proc/" + myPid + "/status", "VmRSS:") * 1024;
  }

  public long getUsedMaxMemory() {
    // VmHWM is the highest resident size the process has reached.
    return readKb("/proc/" + myPid + "/status", "VmHWM:") * 1024;
  }

  public long getMaxMemory() {
    return readKb("/proc/meminfo", "MemTotal:") * 1024;
  }

  /**
   * A missing file, a missing field or an unparsable number all give 0, so 0 also means unknown,
   * e.g. on systems without /proc.
   */
  private static long readKb(String file, String field) {
    try {
      List<String> lines = Files.readAllLines(Path.of(file));
      for (String line : lines) {
        if (line.startsWith(field)) return Long.parseLong(line.substring(field.length()).replace("kB", "").trim());
      }
    }
    catch (IOException | NumberFormatException ignored) {
    }
    return 0;
  }
}
