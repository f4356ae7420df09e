/*
 * Posts an IDE notification with the given content and type under a fixed group.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * A notification of the clangd integration (group "Clangd").
 */
public final class ClangDaemonNotification extends Notification {
  public ClangDaemonNotification(@Nls @NotNull String content, @NotNull NotificationType type) {
    // The platform constructor takes the group id, then the title, content and type; here the
    // group id and the title are the same string.
    super("Clangd", "Clangd", content, type);
  }
}
