package com.jetbrains.cidr.lang;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers on C-family files, and keys for hints set on documents.
 */
public class OCLanguageUtilsBase {
  /** Set on a document while only the indentation of its lines is to be changed by formatting. */
  public static final Key<Boolean> INDENTATION_ONLY_HINT = Key.create("OC_INDENTATION_ONLY_HINT");
  /** Set on a document while a typing action changes it. */
  public static final Key<Boolean> INSIDE_TYPING_ACTION_HINT = Key.create("OC_INSIDE_TYPING_ACTION_HINT");

  /**
   * @return true for the C-family (C, C++, Objective-C, CUDA) file types this plug-in supports
   */
  public static boolean isSupported(@NotNull FileType fileType) {
    // Only OCFileType and its subtypes count.
    return fileType instanceof OCFileType;
  }

  public static boolean isSupported(@NotNull PsiFile file) {
    // Goes by the PSI file's file type.
    return isSupported(file.getFileType());
  }
}
