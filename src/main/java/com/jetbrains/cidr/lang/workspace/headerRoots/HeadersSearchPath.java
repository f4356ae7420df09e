package com.jetbrains.cidr.lang.workspace.headerRoots;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A folder the compiler looks for headers in: user ({@code -I}), system ({@code -isystem}) or frameworks ({@code -F}); builtin ones are the compiler's own.
 */
public final class HeadersSearchPath {
  /**
   * The serializer stores ordinals, so the order of these constants is part of the saved format.
   */
  public enum Kind {
    USER, SYSTEM, BUILTIN, FRAMEWORK, USER_FRAMEWORK
  }

  private final @NotNull String myPath;
  private final @NotNull Kind myKind;
  private final boolean myRecursive;
  private final boolean myInsideProjectTree;

  /**
   * Not recursive and outside the project tree.
   */
  public HeadersSearchPath(@NotNull String path, @NotNull Kind kind) {
    this(path, false, kind, false);
  }

  /** A folder searched with its subfolders where {@code recursive}; {@code insideProjectTree} where it lies in the project. */
  public HeadersSearchPath(@NotNull String path, boolean recursive, @NotNull Kind kind, boolean insideProjectTree) {
    myPath = path;
    myKind = kind;
    myRecursive = recursive;
    myInsideProjectTree = insideProjectTree;
  }

  public boolean isRecursive() {
    return myRecursive;
  }

  public boolean isInsideProjectTree() {
    return myInsideProjectTree;
  }

  public @NotNull String getPath() {
    return myPath;
  }

  public @NotNull Kind getKind() {
    return myKind;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof HeadersSearchPath other && myPath.equals(other.myPath) && myKind == other.myKind &&
           myRecursive == other.myRecursive && myInsideProjectTree == other.myInsideProjectTree;
  }

  @Override
  public int hashCode() {
    // Hashes only path and kind; paths differing just in their flags share a hash yet stay
    // unequal.
    return Objects.hash(myPath, myKind);
  }

  @Override
  public String toString() {
    return myKind + " " + myPath;
  }
}
