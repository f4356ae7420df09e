// Stand-in for the IDE platform's ExceptionUtil: rethrows any throwable unchecked.
package com.intellij.util;

public final class ExceptionUtil {
  public static void rethrow(Throwable t) {
    ExceptionUtil.<RuntimeException>sneakyThrow(t);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
    throw (T)t;
  }
}
