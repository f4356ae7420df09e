/*
 * CUDA as a single kind, treated as C++ but not as Objective-C.
 */
package com.jetbrains.cidr.lang;

public enum CUDALanguageKind implements OCLanguageKind {
  CUDA;

  @Override
  public boolean isCpp() {
    return true;
  }

  @Override
  public boolean isCuda() {
    return true;
  }
}
