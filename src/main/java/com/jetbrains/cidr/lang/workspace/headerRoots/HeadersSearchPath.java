package com.jetbrains.cidr.lang.workspace.headerRoots;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A folder the compiler looks for headers in: user ({@code -I}), system ({@code -isystem}) or frameworks ({@code -F}).
 */
public final class HeadersSearchPath {
  public enum Kind {
    USER, SYSTEM, FRAMEWORKS
  }

  private final @NotNull String myPath;
  private final @NotNull Kind myKind;

  public HeadersSearchPath(@NotNull String path, @NotNull Kind kind) {
    myPath = path;
    myKind = kind;
  }

  public @NotNull String getPath() {
    return myPath;
  }

  public @NotNull Kind getKind() {
    return myKind;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof HeadersSearchPath other && myPath.equals(other.myPath) && myKind == other.myKind;
  }

  @Override
  public int hashCode() {
    return Objects.hash(myPath, myKind);
  }

  @Override
  public String toString() {
    return myKind + " " + myPath;
  }
}
