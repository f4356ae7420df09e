package com.jetbrains.cidr.lang

/**
 * In declaration order: C, OBJ_C, CPP, OBJ_CPP, then CUDA.
 */
object OCLanguageKindProvider {
  /** Every language kind a file can be compiled as. */
  @JvmStatic
  fun getAllLanguageKinds(): List<OCLanguageKind> = CLanguageKind.values().toList() + CUDALanguageKind.values()
}
