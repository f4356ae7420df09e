/*
 * Decides from two fixed flags whether the legacy annotator or the other annotator may add
 * annotations, and applies the same rule to both errors and warnings.
 */
package com.jetbrains.cidr.lang.daemon;

import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.psi.OCFile;

import org.jetbrains.annotations.NotNull;

public class OCConstantAnnotatorEnabler implements OCAnnotatorEnabler {
  private final boolean myEnabledIfLegacy;
  /**
   * Defaults to true, so the one-argument constructor sends Objective-C files to the legacy
   * annotator.
   */
  private boolean myLegacyIfObjc = true;

  public OCConstantAnnotatorEnabler(boolean enabledIfLegacy, boolean legacyIfObjc) {
    myEnabledIfLegacy = enabledIfLegacy;
    myLegacyIfObjc = legacyIfObjc;
  }

  public OCConstantAnnotatorEnabler(boolean enabledIfLegacy) {
    myEnabledIfLegacy = enabledIfLegacy;
  }

  @Override
  public boolean allowErrorAnnotations(@NotNull PsiFile file, boolean isLegacyAnnotator) {
    // When legacyIfObjc is true, an Objective-C file allows only the legacy annotator whatever
    // enabledIfLegacy is; otherwise enabledIfLegacy true allows only the legacy annotator and
    // false allows only the other one.
    if (myLegacyIfObjc && file instanceof OCFile && ((OCFile)file).getKind().isObjC()) {
      return isLegacyAnnotator;
    }
    else {
      return myEnabledIfLegacy == isLegacyAnnotator;
    }
  }

  @Override
  public boolean allowWarningAnnotations(@NotNull PsiFile file, boolean isLegacyAnnotator) {
    if (myLegacyIfObjc && file instanceof OCFile && ((OCFile)file).getKind().isObjC()) {
      return isLegacyAnnotator;
    }
    else {
      return myEnabledIfLegacy == isLegacyAnnotator;
    }
  }

}
