/*
 * Identifies an editor as the one asking for a document to be open. Id, equality and hash all
 * follow the editor object's identity, so two editors on the same document are separate
 * requesters.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;

public final class EditorOpenRequestId implements OpenRequestId {
  private final @NotNull Editor myEditor;

  public EditorOpenRequestId(@NotNull Editor editor) {
    myEditor = editor;
  }

  @Override
  public @NotNull String getId() {
    // For example, an identity hash of 255 gives "editor@ff".
    return "editor@" + Integer.toHexString(System.identityHashCode(myEditor));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof EditorOpenRequestId other && other.myEditor == myEditor;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(myEditor);
  }

  @Override
  public String toString() {
    return getId();
  }
}
