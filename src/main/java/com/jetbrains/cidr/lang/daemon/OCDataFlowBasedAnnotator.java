/*
 * Runs data-flow analysis over callables as an annotator, with errors and warnings allowed for
 * every file and the whole annotator switched on by a registry key that defaults to true. Each
 * function or method is analyzed, and a block or lambda is analyzed only when no other callable
 * contains it.
 */
package com.jetbrains.cidr.lang.daemon;

import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.dfa.OCDataFlowAnalyzer;
import com.jetbrains.cidr.lang.psi.OCBlockExpression;
import com.jetbrains.cidr.lang.psi.OCCallable;
import com.jetbrains.cidr.lang.psi.OCLambdaExpression;

import org.jetbrains.annotations.NotNull;

public class OCDataFlowBasedAnnotator extends OCAnnotator {
  /**
   * Read once when the class is initialized, so later changes to the registry key do not reach
   * this field.
   */
  public static final boolean ourIsEnabled = Registry.is("cidr.enable.dataflow.annotator", true);

  @Override
  protected boolean isEnabled() {
    return ourIsEnabled;
  }

  /**
   * Unlike an enabler, this makes no per-file or per-kind decision and always allows errors.
   */
  @Override
  protected boolean allowErrorAnnotations(@NotNull PsiFile file) {
    return true;
  }

  @Override
  protected boolean allowWarningAnnotations(@NotNull PsiFile file) {
    return true;
  }

  @Override
  public void visitCallable(final OCCallable callable) {
    // Skip blocks and lambdas which have another containing callable (lambda, function or method)
    if ((callable instanceof OCBlockExpression || callable instanceof OCLambdaExpression) &&
        PsiTreeUtil.getContextOfType(callable, OCCallable.class) != null) {
      return;
    }

    // The control-flow graph is built first and analysis follows, in that order, on a new analyzer
    // for each callable.
    OCDataFlowAnalyzer analyzer = new OCDataFlowAnalyzer(callable, this, null);
    analyzer.buildControlFlowGraph();
    analyzer.analyze();
  }
}
