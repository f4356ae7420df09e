package com.jetbrains.cidr.lang.daemon;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * There are two different annotators - the legacy one (OCAnnotator) and a DFA based one.
 * Different annotations are enabled based on which annotator is active. The OCAnnotatorEnabler interface controls where
 * a particular annotation is allowed depending on which annotator is active.
 */
public interface OCAnnotatorEnabler {

  /**
   * @param file a file that will be annotated
   * @param isLegacyAnnotator true if a particular annotation is to be added by OCAnnotator and false
   *                          if the annotation is to be added by a different annotator
   * @return true iff error annotations with the same kind should be added
   */
  boolean allowErrorAnnotations(@NotNull PsiFile file, boolean isLegacyAnnotator);

  /**
   * @param file a file that will be annotated
   * @param isLegacyAnnotator true if a particular annotation is to be added by OCAnnotator and false
   *                          if the annotation is to be added by a different annotator
   * @return true iff warning annotations with the same kind should be added
   */
  boolean allowWarningAnnotations(@NotNull PsiFile file, boolean isLegacyAnnotator);
}
