/*
 * Message-bus topic that is told each time a reference resolves through clangd and each time that
 * fails. Both callbacks default to doing nothing.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.intellij.psi.PsiReference;
import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.NotNull;

/**
 * Told how resolving names through clangd goes (registry clion.clang.clangd.collect.resolve.stats).
 */
public interface ClangdClientsListener {
  Topic<ClangdClientsListener> TOPIC = new Topic<>("clangd clients", ClangdClientsListener.class);

  default void onResolveViaClangd(@NotNull PsiReference ref) {
  }

  default void onResolveViaClangdFailed(@NotNull PsiReference ref) {
  }
}
