/*
 * Defines a single case-sensitive dependent language with ID "OCLight" whose display name is read
 * from OCLanguage.
 */
package com.jetbrains.cidr.lang.light;

import com.intellij.lang.DependentLanguage;
import com.intellij.lang.Language;
import com.jetbrains.cidr.lang.OCLanguage;

import org.jetbrains.annotations.NotNull;

public class OCLightLanguage extends Language implements DependentLanguage {

  private static final OCLightLanguage ourInstance = new OCLightLanguage();

  @NotNull
  public static OCLightLanguage getInstance() {
    return ourInstance;
  }

  /**
   * Private, so ourInstance, created when the class loads, is the only instance.
   */
  private OCLightLanguage() {
    super("OCLight");
  }

  @Override
  public boolean isCaseSensitive() {
    return true;
  }

  @Override
  public @NotNull String getDisplayName() {
    // Delegates on each call, so both languages always show the same name.
    return OCLanguage.getInstance().getDisplayName();
  }
}
