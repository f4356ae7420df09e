package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.OCLanguageKind;

import org.jetbrains.annotations.NotNull;

public abstract class OCLanguageKindCalculatorBase {
  /** The language kind the file name's extension tells, asking no configuration: C, Objective-C(++), CUDA, else C++. */
  public static @NotNull OCLanguageKind calculateMinimalKindByExtension(@NotNull Project project, @NotNull String fileName) {
    // Decided from the name alone, so the file need not exist.
    return OCLanguageKind.fromFileName(fileName);
  }
}
