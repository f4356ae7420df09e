package com.jetbrains.cidr.lang.daemon.clang.clangd.completion;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The postfix templates clangd expands in its completion: one per {@link ClangPostfixTemplateFlags} name. Completion tells clangd
 * which of them are enabled.
 */
public class ClangdPostfixTemplateProvider implements PostfixTemplateProvider {
  @Override
  public @NotNull Set<PostfixTemplate> getTemplates() {
    // Keeps the enum's order. None is left out because it names no template.
    Set<PostfixTemplate> templates = new LinkedHashSet<>();
    for (ClangPostfixTemplateFlags flag : ClangPostfixTemplateFlags.values()) {
      if (flag != ClangPostfixTemplateFlags.None) templates.add(new PostfixTemplate(flag.getName()));
    }
    return templates;
  }
}
