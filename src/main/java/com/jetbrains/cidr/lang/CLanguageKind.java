/*
 * The C-family kinds: OBJ_CPP counts as both C++ and Objective-C, and none of them is CUDA.
 */
package com.jetbrains.cidr.lang;

public enum CLanguageKind implements OCLanguageKind {
  C, OBJ_C, CPP, OBJ_CPP;

  @Override
  public boolean isCpp() {
    return this == CPP || this == OBJ_CPP;
  }

  @Override
  public boolean isObjC() {
    return this == OBJ_C || this == OBJ_CPP;
  }
}
