package com.jetbrains.cidr.lang;

/**
 * The language a file is compiled as.
 */
public interface OCLanguageKind {
  /**
   * No default, so every kind must state whether it is C++.
   */
  boolean isCpp();

  default boolean isCuda() {
    return false;
  }

  default boolean isObjC() {
    return false;
  }

  /** Picks the kind a compiler gives a file of this name when no {@code -x} says otherwise. */
  static OCLanguageKind fromFileName(String name) {
    // Case-sensitive; with no dot, the whole name is taken. For example, "main.c" gives "c", and
    // "Makefile" and "a.C" fall through to C++.
    String ext = name.substring(name.lastIndexOf('.') + 1);
    return switch (ext) {
      case "c" -> CLanguageKind.C;
      case "m" -> CLanguageKind.OBJ_C;
      case "mm" -> CLanguageKind.OBJ_CPP;
      case "cu", "cuh" -> CUDALanguageKind.CUDA;
      default -> CLanguageKind.CPP;
    };
  }
}
