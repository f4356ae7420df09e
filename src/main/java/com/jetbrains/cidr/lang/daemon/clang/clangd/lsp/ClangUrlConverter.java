package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.net.URI;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Turns the IDE's file URLs ({@code file:///path}) and paths into the URIs and paths clangd uses, and back. Under WSL clangd
 * runs in the Linux distribution and sees the Windows drives under {@code /mnt/}.
 */
public class ClangUrlConverter {
  private static final @NonNls String FILE_PREFIX = "file://";
  private final boolean myWslMode;

  public ClangUrlConverter() {
    this(false);
  }

  public ClangUrlConverter(boolean wslMode) {
    myWslMode = wslMode;
  }

  public boolean isWslMode() {
    return myWslMode;
  }

  /** A Windows path as the WSL distribution sees it ({@code C:\a} → {@code /mnt/c/a}); other paths as they are. */
  public @NotNull String fixWslPathWhenRequired(@NotNull String path) {
    // Only a path with a drive letter (a colon at index 1) is rewritten: "C:\src\a.cpp" becomes
    // "/mnt/c/src/a.cpp". Relative, UNC and Unix paths pass unchanged, as do all paths when not in
    // WSL mode.
    if (!myWslMode || path.length() < 2 || path.charAt(1) != ':') return path;
    return "/mnt/" + Character.toLowerCase(path.charAt(0)) + path.substring(2).replace('\\', '/');
  }

  /** A WSL path as Windows sees it ({@code /mnt/c/a} → {@code C:/a}); other paths as they are. */
  public @NotNull String fromWslPath(@NotNull String path) {
    if (!myWslMode || !path.startsWith("/mnt/") || path.length() < 6) return path;
    // "/mnt/c/src/a.cpp" becomes "C:/src/a.cpp". Separators stay forward slashes, and "/mnt/c"
    // alone gives "C:".
    return Character.toUpperCase(path.charAt(5)) + ":" + path.substring(6);
  }

  public @NotNull String toUri(@NotNull VirtualFile file) {
    return toUri(new File(file.getPath()), false);
  }

  public @NotNull String toUri(@NotNull File file, boolean canonicalize) {
    String path = canonicalize ? canonical(file) : file.getAbsolutePath();
    String clangdPath = path2ClangdPath(new File(path), false);
    // In WSL mode the path is a Linux one. On a Windows host File.toURI would resolve "/mnt/..."
    // against the current drive, so the URI is built directly.
    if (myWslMode && clangdPath.startsWith("/")) {
      try {
        return new URI("file", "", clangdPath, null).toString();
      }
      catch (java.net.URISyntaxException e) {
        throw new IllegalArgumentException(e);
      }
    }
    // File.toURI gives "file:/a%20b.cpp" (or "file:/C:/a.cpp"); the prefix is normalized to three
    // slashes.
    return new File(clangdPath).toURI().toString().replaceFirst("^file:/+", "file:///");
  }

  public @NotNull String path2ClangdPath(@NotNull File file, boolean canonicalize) {
    // An empty path maps to "" rather than to the working directory that getAbsolutePath would
    // give.
    if (file.getPath().isEmpty()) return "";
    String path = canonicalize ? canonical(file) : file.getAbsolutePath();
    return fixWslPathWhenRequired(path);
  }

  /** Whether the URL names a file clangd can see: a local file. */
  public boolean isAcceptable(@NotNull String url) {
    return url.startsWith(FILE_PREFIX);
  }

  public @NotNull String toUriFromUrl(@NotNull String url) {
    return toUri(new File(url.substring(FILE_PREFIX.length())), false);
  }

  public @NotNull String toUrlFromUri(@NotNull String uri) {
    return FILE_PREFIX + fromWslPath(URI.create(uri).getPath());
  }

  private static @NotNull String canonical(@NotNull File file) {
    try {
      return file.getCanonicalPath();
    }
    catch (java.io.IOException e) {
      // A file that cannot be canonicalized (missing, unreadable) still gets its absolute path.
      return file.getAbsolutePath();
    }
  }
}
