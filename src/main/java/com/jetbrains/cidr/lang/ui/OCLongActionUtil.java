package com.jetbrains.cidr.lang.ui;

import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.registry.Registry;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Long computations (asking clangd) bounded by a timeout, so a caller on the UI thread is not held up for long.
 */
public final class OCLongActionUtil {
  private OCLongActionUtil() {
  }

  public static long getTimeoutInMs() {
    // The timeout comes from the registry, 3000 ms unless set there.
    return Registry.intValue("cidr.long.action.timeout.ms", 3000);
  }

  /**
   * @return the computed value, or null when the timeout ran out first
   */
  public static <T> @Nullable T execWithTimeoutProgressInDispatchOrEmptyProgressInBg(@NotNull @NlsContexts.ProgressTitle String title,
                                                                                    @NotNull Project project,
                                                                                    @NotNull Supplier<T> computation) {
    // A computation that itself returns null can't be told apart from one that ran out of time.
    return ProgressIndicatorUtils.withTimeout(getTimeoutInMs(), computation::get);
  }
}
