/*
 * Runs data flow analysis on C-family files through clangd and turns the resulting tuples of
 * source locations and numbers into inspection problems with quick fixes. `run` gets a result from
 * the inherited `computeDFA`. It then goes through each category of finding in turn, resolving
 * each tuple's locations to PSI elements with `processTuples` and filtering them with per-category
 * exclusion predicates. The `registerWarnings` overloads then record them in a `ProblemsHolder`.
 * Fixes are built lazily per tuple through `ElementFix` factories. A separate standalone path
 * reads tuples from a JSON file, runs the relation engine over them and returns the printed
 * relations as text.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCInspectionsBundle;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;
import com.jetbrains.cidr.lang.daemon.clang.clangd.Location;
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangQuickFixFactoryKt;
import com.jetbrains.cidr.lang.dfa.DFATuplesResult;
import com.jetbrains.cidr.lang.dfa.OCControlFlowBuilder;
import com.jetbrains.cidr.lang.dfa.OCControlFlowGraph;
import com.jetbrains.cidr.lang.dfa.OCDFAInspectionBaseRunner;
import com.jetbrains.cidr.lang.dfa.OCInstruction;
import com.jetbrains.cidr.lang.dfa.OCLocalDefinitionsSearcher;
import com.jetbrains.cidr.lang.dfa.OCSourceGliderService;
import com.jetbrains.cidr.lang.inspections.OCChecksSettings;
import com.jetbrains.cidr.lang.inspections.OCDFAInspection;
import com.jetbrains.cidr.lang.inspections.OCInspection;
import com.jetbrains.cidr.lang.inspections.OCInspectionUtil;
import com.jetbrains.cidr.lang.inspections.OCInspections;
import com.jetbrains.cidr.lang.inspections.OCProblemRegister;
import com.jetbrains.cidr.lang.inspections.SimplifyInspectionKt;
import com.jetbrains.cidr.lang.inspections.dfa.DFARunner;
import com.jetbrains.cidr.lang.legacy.inspections.OCSimplifyInspectionLegacy;
import com.jetbrains.cidr.lang.parser.OCLexerTokenTypes;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.preprocessor.OCMacroForeignLeafElement;
import com.jetbrains.cidr.lang.psi.OCBinaryExpression;
import com.jetbrains.cidr.lang.psi.OCCallable;
import com.jetbrains.cidr.lang.psi.OCClassDeclaration;
import com.jetbrains.cidr.lang.psi.OCCompoundInitializer;
import com.jetbrains.cidr.lang.psi.OCConditionalExpression;
import com.jetbrains.cidr.lang.psi.OCConstructorFieldInitializer;
import com.jetbrains.cidr.lang.psi.OCCoyieldStatement;
import com.jetbrains.cidr.lang.psi.OCCppCoawaitExpression;
import com.jetbrains.cidr.lang.psi.OCDeclarator;
import com.jetbrains.cidr.lang.psi.OCElement;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.psi.OCFunctionDeclaration;
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition;
import com.jetbrains.cidr.lang.psi.OCIfStatement;
import com.jetbrains.cidr.lang.psi.OCLoopStatement;
import com.jetbrains.cidr.lang.psi.OCParameterList;
import com.jetbrains.cidr.lang.psi.OCPostfixExpression;
import com.jetbrains.cidr.lang.psi.OCPrefixExpression;
import com.jetbrains.cidr.lang.psi.OCReferenceElement;
import com.jetbrains.cidr.lang.psi.OCStatement;
import com.jetbrains.cidr.lang.psi.OCStruct;
import com.jetbrains.cidr.lang.psi.OCStructuredBindingDeclaration;
import com.jetbrains.cidr.lang.psi.impl.OCCppCoreturnStatementImpl;
import com.jetbrains.cidr.lang.psi.visitors.OCRecursiveVisitor;
import com.jetbrains.cidr.lang.quickfixes.OCAddInitializerIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCChangeElementIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCChangeGCCAttributeIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCInlineParameterFix;
import com.jetbrains.cidr.lang.quickfixes.OCRemoveDeclarationButInitializerIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCRemoveDeclarationIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCRemoveInitializerIntentionAction;
import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.symbols.OCSymbolWithParent;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName;
import com.jetbrains.cidr.lang.types.OCIntType;
import com.jetbrains.cidr.lang.types.OCStructType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCTypeParameterType;
import com.jetbrains.cidr.lang.util.OCElementFactory;
import com.jetbrains.cidr.lang.util.OCElementUtil;
import com.jetbrains.cidr.lang.util.OCElementsRange;
import com.jetbrains.sourceglider.ManagerInstancesProvider;
import com.jetbrains.sourceglider.contextSensitive.DFATuple;
import com.jetbrains.sourceglider.contextSensitive.OCContextSensitiveBuilder;
import com.jetbrains.sourceglider.scripts.rml.ProfileManager;
import com.jetbrains.sourceglider.symtable.SymbolTable;
import com.jetbrains.sourceglider.ui.DummyThreadCallback;
import com.jetbrains.sourceglider.ui.Task;
import com.jetbrains.sourceglider.ui.ThreadCallback;
import com.jetbrains.sourceglider.visitors.VisitorImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bridges the analysis result into IDE problems; all helpers are static except the two range
 * filters, and none keep state between calls.
 */
public class OCDFAInspectionRunner extends OCDFAInspectionBaseRunner implements DFARunner {
  /**
   * Builds quick fixes for one resolved tuple, whose first slot is the flagged element;
   * range-based warnings pass a one-slot array holding the enclosing callable, which may be null.
   */
  private interface ElementFix {
    List<? extends IntentionAction> getFixes(Object[] tuple);
  }

  /**
   * Accepts a file only if it is an `OCFile`, clangd data flow analysis is enabled for it, and
   * clangd is both on and showing errors; Objective-C files pass only in unit test mode.
   */
  public boolean canRun(@NotNull PsiFile file) {
    if (!(file instanceof OCFile)) return false;
    if (!OCInspectionUtil.isClangdDFAEnabled(file)) return false;

    if (ClangUtils.isClangdOn(file.getProject()) && ClangUtils.isClangdShowErrors(file.getProject())) {
      if (((OCFile)file).getKind().isObjC()) {
        return ApplicationManager.getApplication().isUnitTestMode();
      }
      return true;
    }

    return false;
  }

  /**
   * The second argument to `computeDFA` is true for batch runs, i.e. when the holder is not
   * on-the-fly; a null result means there is nothing to report.
   */
  @Override
  public void run(@NotNull PsiFile psiFile, @NotNull ProblemsHolder problemsHolder) {
    OCFile file = (OCFile)psiFile;
    Project project = file.getProject();
    DFATuplesResult result = computeDFA(file, !problemsHolder.isOnTheFly());

    if (result == null) return;

    // A holder stored on the file under `TEST_PROBLEMS_HOLDER` takes all findings instead of the
    // given one, but the time-over warning below still goes to the given holder.
    ProblemsHolder testProblemsHolder = file.getUserData(TEST_PROBLEMS_HOLDER);
    ProblemsHolder holder = testProblemsHolder != null ? testProblemsHolder : problemsHolder;

    // All reporting reads PSI, resolves symbols and builds fixes, so it runs as one read action.
    ReadAction.run(
      () -> {
        // A timed-out result that still finished means only the context-sensitive stage was cut
        // short, hence the two messages.
        if (result.isTimedOut()) {
          reportTimeOverWarning(problemsHolder, file, result.isFinished()
                                                      ? OCInspectionsBundle
            .message("inspection.message.file.too.complex.to.perform.context.sensitive.data.flow.analysis")
                                                      : OCInspectionsBundle
            .message("inspection.message.file.too.complex.to.perform.data.flow.analysis"));
        }

        // Findings from an unfinished analysis are never reported, only the time-over warning.
        if (!result.isFinished()) return;

        // Every ancestor of every analysed condition is collected, so a constant verdict on an
        // enclosing expression is dropped in favour of the inner one: with conditions `a` and `b`
        // in `if (a && b)`, the `&&` expression is an ancestor and any report on it is excluded.
        Set<PsiElement> parents = getParents(getElements(result.getConditions(), file));

        registerWarnings(holder, result.getAlwaysTrueStmts(), file, parents,
                         OCInspectionsBundle.message("inspection.message.condition.always.true"),
                         OCInspections.ConstantConditionsOC.class,
                         getSimplifyFixes(file, true));

        registerWarnings(holder, result.getAlwaysFalseStmts(), file, parents,
                         OCInspectionsBundle.message("inspection.message.condition.always.false"),
                         OCInspections.ConstantConditionsOC.class,
                         getSimplifyFixes(file, false));

        registerWarnings(holder, result.getAlwaysTrueWhenReachedStmts(), file, parents,
                         OCInspectionsBundle.message("inspection.message.condition.always.true.when.reached"),
                         OCInspections.ConstantConditionsOC.class,
                         getSimplifyFixes(file, true));

        registerWarnings(holder, result.getAlwaysFalseWhenReachedStmts(), file, parents,
                         OCInspectionsBundle.message("inspection.message.condition.always.false.when.reached"),
                         OCInspections.ConstantConditionsOC.class,
                         getSimplifyFixes(file, false));

        // Null dereferences use no exclusion set; the message variant is 0 for Objective-C files
        // and 1 otherwise.
        registerWarnings(holder, result.getNullDereferences(), file, null,
                         OCInspectionsBundle.message("inspection.message.reference.may.be.choice.null", file.getKind().isObjC() ? 0 : 1),
                         OCInspections.NullDereference.class,
                         getInitializeFix());

        // `e -> false` excludes nothing; the message takes its subject from the symbol declared
        // around tuple slot 1.
        registerWarnings(holder, result.getLoopConditionNotUpdatedStmts(), file, e -> false, message(1, "inspection.message.not.updated.in.loop", true),
                         OCInspections.LoopDoesntUseConditionVariableInspection.class,
                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                         null);

        // Pointer-lifetime findings also name the subject from slot 1 and have no fixes.
        registerWarnings(holder, result.getDeletedPointerUsages(), file, e -> false,
                         message(1, "inspection.message.may.point.to.deallocated.memory", true),
                         OCInspections.DanglingPointer.class,
                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                         null);
        registerWarnings(holder, result.getOutOfScopePointerUsages(), file, e -> false,
                         message(1, "inspection.message.may.point.to.out.of.scope.memory", true),
                         OCInspections.LocalValueEscapesScope.class,
                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                         null);
        registerWarnings(holder, result.getInvalidatedPointerUsages(), file, e -> false,
                         message(1, "inspection.message.may.point.to.invalidated.memory", true),
                         OCInspections.LocalValueEscapesScope.class,
                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                         null);

        // Escaping addresses use a fixed message and no exclusions.
        registerWarnings(holder, result.getEscapedObjects(), file, null,
                         OCInspectionsBundle.message("inspection.message.address.local.variable.may.escape.function"),
                         OCInspections.LocalValueEscapesScope.class, null);

        // Tuple slot 1 is the constant value; tuples whose slot 1 is not a number yield a null
        // message and are skipped, and the fix factory returns null for the same tuples.
        registerWarnings(holder, result.getConstantParameters(), file,
                         e -> false,
                         constantParameterMessage(),
                         OCInspections.ConstantParameter.class,
                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                         getConstantParameterFix());

        // Constant results of `main` are excluded by `excludeConstFunctionResult`.
        registerWarnings(holder, result.getConstantFunctionResults(), file, excludeConstFunctionResult(), constantFunctionResultMessage(),
                         OCInspections.ConstantFunctionResult.class,
                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                         null);

        registerWarnings(holder, result.getArrayIndexOutOfBounds(), file, e -> false, arrayIndexOutOfBoundsMessage(),
                         OCInspections.ArrayIndexOutOfBounds.class,
                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                         null);

        // Only an explicit `Boolean.FALSE` turns these checks off; an unset value counts as
        // enabled.
        if (project.getUserData(OCChecksSettings.DFA_UNREACHABLE_CODE) != Boolean.FALSE) {
          // Each unreachable statement becomes its own range, ranges made of a lone colon are
          // dropped, and the remaining ranges are merged in the range overload of
          // `registerWarnings`.
          List<OCElementsRange> unreachableRanges = ContainerUtil.filter(getElementRanges(result.getUnreachableStmts(), file), excludeUnreachableCode());
          registerWarnings(holder, OCInspectionsBundle.message("inspection.message.unreachable.code"),
                           OCInspections.UnreachableCode.class, unreachableRanges,
                           ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                           null);

          // Slot 0 gives the subject; the fallback kind is a function declaration, the subject is
          // lowercase, and the name is shown when a symbol is found.
          Function<Object[], String> message = message(0, OCSymbolKind.FUNCTION_DECLARATION, "inspection.message.calls.unreachable", false, true);
          registerWarnings(holder, result.getUnreachableFunctionCalls(), file, excludeUnreachableFunctionCalls(),
                           message,
                           OCInspections.UnreachableCallsOfFunction.class, ProblemHighlightType.LIKE_UNUSED_SYMBOL, null);
        }

        // Loops whose body uses coroutine suspension or return are kept out of the endless-loop
        // report; a found loop can offer a noreturn attribute for its enclosing function.
        List<OCElementsRange> endlessRanges = ContainerUtil.filter(getElementRanges(result.getEndlessLoops(), file), excludeEndlessLoops());
        registerWarnings(holder, OCInspectionsBundle.message("inspection.message.endless.loop"), OCInspections.EndlessLoop.class, endlessRanges,
                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                         getMarkNoreturnFix());

        registerWarnings(holder, result.getInfiniteRecursions(), file, null,
                         OCInspectionsBundle.message("inspection.message.infinite.recursion"),
                         OCInspections.InfiniteRecursion.class, null);

        // Only the `DISABLED` mode turns these checks off; an unset value counts as enabled.
        if (project.getUserData(OCChecksSettings.DFA_UNUSED_CHECKS) != OCChecksSettings.UnusedChecksMode.DISABLED) {
          // One exclusion predicate, built over the implicitly read elements, serves all three
          // unused-element categories.
          Predicate<PsiElement> excludeUnused = excludeUnusedElement(getElements(result.getImplicitReads(), file));
          registerWarnings(holder, result.getUnusedValues(), file, excludeUnused,
                           e -> OCInspectionsBundle.message("inspection.message.value.never.used"),
                           OCInspections.UnusedValue.class,
                           ProblemHighlightType.LIKE_UNUSED_SYMBOL, getRemoveValueFix());

          registerWarnings(holder, result.getUnusedVariables(), file, excludeUnused, message(0, "inspection.message.is.never.used", false),
                           unusedInspectionClass(), ProblemHighlightType.LIKE_UNUSED_SYMBOL, getRemoveVariableFix());

          registerWarnings(holder, result.getUnreadVariables(), file, excludeUnused,
                           message(0, "inspection.message.only.assigned.but.never.accessed", false),
                           unusedInspectionClass(), ProblemHighlightType.LIKE_UNUSED_SYMBOL, getRemoveVariableFix());
        }
      });
  }

  /**
   * Anchors a weak warning on the name identifier of the first class declaration, struct or
   * function definition the visitor reaches; if none is found, nothing is reported.
   */
  private static void reportTimeOverWarning(ProblemsHolder problemsHolder, OCFile file, @InspectionMessage String message) {
    final Ref<PsiElement> elementRef = new Ref<>();
    file.accept(new OCRecursiveVisitor() {
      @Override
      public void visitClassDeclaration(OCClassDeclaration dcl) {
        // The `isNull` checks keep the first match, so later declarations never replace it.
        if (elementRef.isNull())
          elementRef.set(dcl.getNameIdentifier());
      }

      @Override
      public void visitStruct(OCStruct struct) {
        if (elementRef.isNull())
          elementRef.set(struct.getNameIdentifier());
      }

      @Override
      public void visitFunctionDefinition(OCFunctionDefinition functionDefinition) {
        if (elementRef.isNull())
          elementRef.set(functionDefinition.getNameIdentifier());
      }
    });

    if (!elementRef.isNull()) {
      OCProblemRegister.registerProblem(problemsHolder, null, null, problemsHolder.isOnTheFly(), elementRef.get(),
                                        message,
                                        "CIDR", ProblemHighlightType.WEAK_WARNING, OCDFAInspection.class,
                                        IntentionAction.EMPTY_ARRAY);
    }
  }

  /**
   * Turns the first element of each resolved tuple into a one-element range marked as containing a
   * composite element, then expanded; tuples with an unresolved slot are dropped by
   * `processTuples`.
   */
  private static List<OCElementsRange> getElementRanges(List<Object[]> attrsList, PsiFile file) {
    List<OCElementsRange> ranges = new ArrayList<>();

    processTuples(attrsList, (Object[] tuple) -> {
      PsiElement element = (PsiElement)tuple[0];
      OCElementsRange range = new OCElementsRange(element, element);
      range.setContainsCompositeElement(true);

      ranges.add(range.expand());
    }, file);

    return ranges;
  }

  /**
   * Returns the distinct first elements of the resolved tuples.
   */
  private static Set<Object> getElements(List<Object[]> attrsList, PsiFile file) {
    Set<Object> result = new HashSet<>();

    processTuples(attrsList, tuple -> result.add(tuple[0]), file);

    return result;
  }

  /**
   * Collects every strict ancestor of each element up to the tree root; shared ancestors appear
   * once.
   */
  @NotNull
  private static Set<PsiElement> getParents(Set<Object> elements) {
    Set<PsiElement> parents = new HashSet<>();

    for (Object element : elements) {
      PsiElement parent = ((PsiElement)element).getParent();
      while (parent != null) {
        parents.add(parent);
        parent = parent.getParent();
      }
    }
    return parents;
  }

  /**
   * Convenience form: a null exclusion set excludes nothing, the message is the same for every
   * tuple, and the highlight is the generic one.
   */
  private static void registerWarnings(ProblemsHolder problemsHolder,
                                       @NotNull List<Object[]> attrs,
                                       PsiFile file,
                                       @Nullable Set<PsiElement> excludeElements,
                                       @InspectionMessage String message,
                                       Class<? extends OCInspection> inspection,
                                       @Nullable ElementFix fixes) {
    registerWarnings(problemsHolder, attrs, file,
                     element -> excludeElements != null && excludeElements.contains(element),
                     tuple -> message,
                     inspection,
                     ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                     fixes);
  }

  /**
   * Convenience form that reports every tuple under one inspection class.
   */
  private static void registerWarnings(ProblemsHolder problemsHolder,
                                       @NotNull List<Object[]> attrs,
                                       PsiFile file,
                                       Predicate<PsiElement> excludeElement,
                                       Function<Object[], @InspectionMessage String> messageFun,
                                       Class<? extends OCInspection> inspection,
                                       ProblemHighlightType highlightType,
                                       @Nullable ElementFix fixes) {
    registerWarnings(problemsHolder, attrs, file, excludeElement, messageFun, given -> inspection, highlightType,
                     fixes);
  }

  /**
   * Resolves the tuples, drops excluded ones, orders the rest by position and registers one
   * problem per tuple with its fixes.
   */
  private static void registerWarnings(ProblemsHolder problemsHolder,
                                       @NotNull List<Object[]> attrs,
                                       PsiFile file,
                                       Predicate<PsiElement> excludeElement,
                                       Function<Object[], @InspectionMessage String> messageFun,
                                       Function<Object[], Class<? extends OCInspection>> inspectionFun,
                                       ProblemHighlightType highlightType,
                                       @Nullable ElementFix fixes) {
    Set<Object[]> tuples = new HashSet<>();
    processTuples(attrs, tuples::add, file);
    // A tuple is dropped if any of its PSI elements, not only the first, matches the exclusion
    // predicate.
    tuples.removeIf(tuple -> ContainerUtil.exists(tuple, el -> el instanceof PsiElement && excludeElement.test((PsiElement)el)));

    ArrayList<Object[]> sorted = new ArrayList<>(tuples);

    // The sort key is the last slot: a text offset for an element, otherwise the number parsed
    // back from its string form. For example, `[expr, 10]` sorts at 10.0 and `[expr]` at the
    // offset of `expr`.
    ContainerUtil.sort(sorted, Comparator.comparing(tuple -> {
      Object element = tuple[tuple.length - 1];
      return element instanceof PsiElement ? (double)((PsiElement)element).getTextOffset() : Double.parseDouble(element.toString());
    }));

    for (Object[] tuple : sorted) {
      PsiElement element = (PsiElement)tuple[0];
      // Locations can resolve into other files, such as headers; only elements in the analysed
      // file are reported.
      if (element.getContainingFile() != file) continue;

      // Fixes are built before the message is checked; a null message skips the tuple, fixes
      // included.
      List<? extends IntentionAction> fixesList = fixes != null ? fixes.getFixes(tuple) : Collections.emptyList();

      String message = messageFun.fun(tuple);
      if (message != null) {
        OCProblemRegister.registerProblem(problemsHolder, null, null, problemsHolder.isOnTheFly(), element,
                                          message,
                                          "CIDR", highlightType,
                                          inspectionFun.fun(tuple),
                                          fixesList.toArray(IntentionAction.EMPTY_ARRAY));
      }
    }
  }

  /**
   * Registers one problem per merged range; the merge's last flag is false only for unreachable
   * code.
   */
  private static void registerWarnings(ProblemsHolder problemsHolder,
                                       @InspectionMessage String message,
                                       Class<? extends OCInspection> inspection,
                                       List<OCElementsRange> ranges,
                                       ProblemHighlightType highlightType,
                                       @Nullable ElementFix fixes) {
    for (OCElementsRange range : OCElementsRange.mergeRanges(ranges, false, inspection != OCInspections.UnreachableCode.class)) {
      PsiElement startElement = range.getFirstElement();
      PsiElement endElement = range.getLastElement();

      while (startElement instanceof OCMacroForeignLeafElement) startElement = startElement.getParent();
      while (endElement instanceof OCMacroForeignLeafElement) endElement = endElement.getParent();

      range = new OCElementsRange(startElement, endElement);

      // The trimmed range is used only to skip ranges made solely of unimportant tokens or
      // semicolons, such as a lone `;`; the untrimmed range is what gets registered.
      OCElementsRange trimmedRange = range.trim(
        TokenSet.orSet(OCElementsRange.NON_IMPORTANT_TOKENS, TokenSet.create(OCTokenTypes.SEMICOLON)));
      if (trimmedRange == null || trimmedRange.isEmpty()) {
        continue;
      }

      // The fix factory receives the enclosing callable, which is null when the range is outside
      // any callable.
      final OCCallable callable = PsiTreeUtil.getParentOfType(startElement, OCCallable.class);
      List<? extends IntentionAction> fixesList = fixes != null ? fixes.getFixes(new Object[]{callable}) : Collections.emptyList();

      OCProblemRegister.registerProblem(problemsHolder, null, null, problemsHolder.isOnTheFly(), range,
                                        message,
                                        "CIDR", highlightType, inspection,
                                        fixesList.toArray(IntentionAction.EMPTY_ARRAY));
    }
  }

  /**
   * Always offers to replace the condition with the true or false constant of the file's boolean
   * type (1 or 0). It also offers to simplify the nearest enclosing if, loop, binary or
   * conditional construct when the simplifier produces a result and deems it safe.
   */
  private static ElementFix getSimplifyFixes(OCFile file, boolean constantCondition) {
    return (tuple) -> {
      PsiElement element = (PsiElement)tuple[0];

      List<IntentionAction> fixes = new ArrayList<>();

      OCResolveContext context = OCResolveContext.forPsi(element);

      String constant = OCDFAUtils.getTypeConstant(OCIntType.getAppropriateBool(file), constantCondition ? 1 : 0, context,
                                                   element.getContainingFile());
      OCExpression newElement = OCElementFactory.expressionFromText(constant, element, false);
      fixes.add(new OCChangeElementIntentionAction(
        element, newElement, OCInspectionsBundle.message("intention.family.name.simplify.condition", constant)));

      OCElement parent =
        PsiTreeUtil.getParentOfType(element, OCIfStatement.class,
                                    OCLoopStatement.class,
                                    OCBinaryExpression.class,
                                    OCConditionalExpression.class);
      PsiElement o = null;
      // Statements go through the statement simplifier and binary expressions through the logic
      // simplifier; for any other parent, `o` stays null and only the replacement fix is offered.
      if (parent instanceof OCStatement) {
        o = SimplifyInspectionKt.simplifyStatementWithConstCondition(constantCondition, ((OCStatement)parent));
      }
      else if (parent instanceof OCBinaryExpression) {
        o = OCSimplifyInspectionLegacy.simplifyLogicExpression(constantCondition, ((OCBinaryExpression)parent), element);
      }
      if (o != null && SimplifyInspectionKt.isSafeToSimplify(parent, o)) {
        fixes.add(SimplifyInspectionKt.getSimplifyFix(parent, o));
      }
      return fixes;
    };
  }

  /**
   * For a reference that may be null, builds a control flow graph of the enclosing callable and
   * searches the definitions of its symbol that relate to the reference's parent. If the first
   * declarator instruction found declares a declarator, it offers to add an initializer there;
   * otherwise there is no fix.
   */
  private static ElementFix getInitializeFix() {
    return (tuple) -> {
      PsiElement element = (PsiElement)tuple[0];
      OCSymbol symbol = (element instanceof OCReferenceElement) ? ((OCReferenceElement)element).resolveToSymbol() : null;

      OCCallable callable = PsiTreeUtil.getParentOfType(element, OCCallable.class);
      if (symbol != null && callable != null) {
        // The graph is built here for this fix alone and is not shared with the analysis.
        OCControlFlowGraph graph = new OCControlFlowGraph(callable, null);
        OCControlFlowBuilder builder = new OCControlFlowBuilder(null, graph, null);
        builder.processFirstCodeFragment(callable);

        OCLocalDefinitionsSearcher defSearcher = new OCLocalDefinitionsSearcher(graph, symbol, element.getParent(),
                                                                                false,
                                                                                true,
                                                                                true);
        defSearcher.process();

        Collection<OCInstruction> declarators = defSearcher.getInstructionsOfKind(OCInstruction.InstructionKind.DECLARATOR);
        if (!declarators.isEmpty()) {
          OCInstruction instruction = declarators.iterator().next();
          if (instruction.getRValue() instanceof OCDeclarator) {
            return Collections.singletonList(new OCAddInitializerIntentionAction(((OCDeclarator)instruction.getRValue()), symbol));
          }
        }
      }
      return Collections.emptyList();
    };
  }

  /**
   * Slot 0 is the enclosing callable of the endless loop; a function declaration with a symbol
   * gets a noreturn attribute fix, unless the symbol is a function symbol for `main`.
   */
  private static ElementFix getMarkNoreturnFix() {
    return (tuple) -> {
      PsiElement callable = (PsiElement)tuple[0];
      if (callable instanceof OCFunctionDeclaration) {
        OCSymbolWithQualifiedName symbol = (OCSymbolWithQualifiedName)((OCFunctionDeclaration)callable).getSymbol();
        if (symbol != null && (!(symbol instanceof OCFunctionSymbol) || !((OCFunctionSymbol)symbol).isMainFunction())) {
          return Collections.singletonList(
            OCChangeGCCAttributeIntentionAction.noreturn(symbol, callable.getContainingFile()));
        }
      }
      return Collections.emptyList();
    };
  }

  /**
   * An unused `++` or `--` result is fixed by replacing the increment expression with its operand,
   * so `i++` becomes `i`. Any other unused value is either an initializer, which can be removed
   * from its declarator, or a statement, which can be removed whole or reduced to its initializer.
   */
  private static ElementFix getRemoveValueFix() {
    return (tuple) -> {
      PsiElement element = (PsiElement)tuple[0];
      // The search includes the element itself, so an element that is an expression is its own
      // `expr`.
      PsiElement expr = PsiTreeUtil.getParentOfType(element, OCExpression.class, false);
      if (expr == null) return Collections.emptyList();

      PsiElement parent = expr.getParent();

      List<IntentionAction> fixes = new ArrayList<>();
      IElementType type = OCElementUtil.getElementType(element);
      if (type == OCTokenTypes.PLUSPLUS || type == OCTokenTypes.MINUSMINUS) {
        if (expr instanceof OCPrefixExpression) {
          fixes.add(new OCChangeElementIntentionAction(expr, ((OCPrefixExpression)expr).getOperand(),
                                                       OCInspectionsBundle.message("intentions.remove.subj", element.getText())));
        }
        else if (expr instanceof OCPostfixExpression) {
          fixes.add(new OCChangeElementIntentionAction(expr, ((OCPostfixExpression)expr).getOperand(),
                                                       OCInspectionsBundle.message("intentions.remove.subj", element.getText())));
        }
      }
      else {
        // A braced initializer sits one level deeper, so its parent is climbed once more to reach
        // the declarator.
        if (parent instanceof OCCompoundInitializer) parent = parent.getParent();

        if (parent instanceof OCDeclarator) {
          fixes.add(new OCRemoveInitializerIntentionAction((OCDeclarator)parent));
        }
        else {
          fixes.add(new OCRemoveDeclarationIntentionAction("statement", parent, element.getProject()));
          fixes.add(new OCRemoveDeclarationButInitializerIntentionAction("statement", parent, element.getProject()));
        }
      }

      return fixes;
    };
  }

  /**
   * Structured bindings get removal fixes for the whole binding declaration and, with a symbol, an
   * unused attribute. Other declared symbols get removal fixes unless they belong to `main`, and
   * they always get an unused attribute fix.
   */
  private static ElementFix getRemoveVariableFix() {
    return (tuple) -> {
      PsiElement element = (PsiElement)tuple[0];
      OCSymbol symbol = element.getParent() instanceof OCDeclarator ? ((OCDeclarator)element.getParent()).getSymbol() : null;

      List<IntentionAction> fixes = new ArrayList<>();

      PsiElement maybeSBD = OCDFAUtils.getBindingDeclaration(element);

      if (maybeSBD != null) {
        fixes.add(new OCRemoveDeclarationIntentionAction("structured binding", maybeSBD, element.getProject()));
        fixes.add(new OCRemoveDeclarationButInitializerIntentionAction("structured binding", maybeSBD, element.getProject()));

        if (symbol != null) {
          fixes.add(OCChangeGCCAttributeIntentionAction.unused(symbol, "structured binding", element.getContainingFile()));
        }
      }
      else if (symbol != null) {
        // Removal is withheld only for symbols whose parent is the `main` function, such as its
        // parameters.
        if (!(symbol instanceof OCSymbolWithParent) ||
            !(((OCSymbolWithParent)symbol).getParent() instanceof OCFunctionSymbol) ||
            !((OCFunctionSymbol)((OCSymbolWithParent)symbol).getParent()).isMainFunction()) {
          fixes.add(new OCRemoveDeclarationIntentionAction(symbol, element.getProject()));
          fixes.add(new OCRemoveDeclarationButInitializerIntentionAction(symbol, element.getProject()));
        }

        fixes.add(OCChangeGCCAttributeIntentionAction.unused(symbol, element.getContainingFile()));
      }

      return fixes;
    };
  }

  /**
   * Offers to inline the constant into the parameter's uses as its string form; a tuple `[name,
   * 3]` inlines `3`. The null return for non-numbers is never used, because the matching message
   * is null too.
   */
  private static ElementFix getConstantParameterFix() {
    return tuple -> {
      PsiElement element = (PsiElement)tuple[0];
      Object constant = tuple[1];
      if (!(constant instanceof Number)) return null;

      PsiElement parent = element.getParent();
      OCSymbol symbol = (parent instanceof OCDeclarator) ? ((OCDeclarator)parent).getSymbol() : null;
      if (symbol instanceof OCDeclaratorSymbol) {
        return Collections.singletonList(new OCInlineParameterFix(((OCDeclarator)parent), (OCDeclaratorSymbol)symbol, constant.toString()));
      }
      else {
        return Collections.emptyList();
      }
    };
  }

  /**
   * Builds the message subject from the symbol declared by the declarator around slot `index`. If
   * a symbol exists and `showName` is set, its name with kind is used; otherwise the symbol's kind
   * name is used, or `kind` when there is no symbol. `subjectIsFirst` picks the uppercase form.
   */
  private static Function<Object[], String> message(int index, OCSymbolKind kind, String key, boolean subjectIsFirst, boolean showName) {
    return elements -> {
      PsiElement parent = ((PsiElement)elements[index]).getParent();
      OCSymbol symbol = parent instanceof OCDeclarator ? ((OCDeclarator)parent).getSymbol() : null;

      OCResolveContext context = OCResolveContext.forPsi(parent);
      String subject;
      if (symbol != null && showName) {
        subject = subjectIsFirst ? symbol.getNameWithKindUppercase(context) : symbol.getNameWithKindLowercase(context);
      }
      else {
        OCSymbolKind curKind = symbol != null ? symbol.getKind() : kind;
        subject = subjectIsFirst ? curKind.getNameUppercase() : curKind.getNameLowercase();
      }

      return OCInspectionsBundle.message(key, subject);
    };
  }

  /**
   * Shorthand with a local variable as fallback kind and an uppercase subject.
   */
  private static Function<Object[], String> message(int index, String key, boolean showName) {
    return message(index, OCSymbolKind.LOCAL_VARIABLE, key, true, showName);
  }

  /**
   * The message names the parameter and its constant, converted to the text that suits the
   * parameter's resolved type. Without a symbol, `[elem, 3]` reads "Parameter always equals to 3";
   * a non-number constant gives null and suppresses the warning.
   */
  private static Function<Object[], String> constantParameterMessage() {
    return elements -> {
      PsiElement parent = ((PsiElement)elements[0]).getParent();
      OCSymbol symbol = (parent instanceof OCDeclarator) ? ((OCDeclarator)parent).getSymbol() : null;

      Object constant = elements[1];
      if (!(constant instanceof Number)) return null;

      OCResolveContext context = OCResolveContext.forPsi(parent);

      if (symbol != null) {
        constant = OCDFAUtils.getTypeConstant(symbol.getResolvedType(context), (Number)constant, context, parent.getContainingFile());
      }

      return (symbol != null ? symbol.getNameWithKindUppercase(context) : "Parameter") + " always equals to " + constant;
    };
  }

  /**
   * Like the parameter message, but the constant is converted by the function's resolved return
   * type, and only when the symbol is a function symbol.
   */
  private static Function<Object[], String> constantFunctionResultMessage() {
    return elements -> {
      PsiElement parent = ((PsiElement)elements[0]).getParent();
      OCSymbol symbol = (parent instanceof OCDeclarator) ? ((OCDeclarator)parent).getSymbol() : null;

      Object constant = elements[1];
      if (!(constant instanceof Number)) return null;

      OCResolveContext context = OCResolveContext.forPsi(parent);

      if (symbol instanceof OCFunctionSymbol) {
        constant = OCDFAUtils.getTypeConstant(((OCFunctionSymbol)symbol).getType().getReturnType().resolve(context),
                                              (Number)constant, context, parent.getContainingFile());
      }

      return (symbol != null ? symbol.getNameWithKindUppercase(context) : "Function") + " always returns " + constant;
    };
  }

  /**
   * A one-slot tuple gives the generic text; `[expr, 10]` gives "Index may have a value of '10'
   * which is out of bounds"; a non-number second slot suppresses the warning.
   */
  private static Function<Object[], String> arrayIndexOutOfBoundsMessage() {
    return elements -> {
      if (elements.length == 1) return "Index may be out of bounds";

      Object constant = elements[1];
      if (!(constant instanceof Number)) return null;
      return "Index may have a value of '" + constant + "' which is out of bounds";
    };
  }

  /**
   * Excludes the name of the `main` function, whose constant result is expected.
   */
  private static Predicate<PsiElement> excludeConstFunctionResult() {
    return element -> {
      PsiElement parent = element.getParent();
      OCSymbol symbol = (parent instanceof OCDeclarator) ? ((OCDeclarator)parent).getSymbol() : null;
      return symbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)symbol).isMainFunction();
    };
  }

  /**
   * Returns true to exclude. The checks run in a fixed order: colon tokens; initializers when the
   * UnusedValue tool hides them; parameters of blocks, lambdas and WinMain; then declarations
   * whose symbol is marked unused. Implicit reads, structured bindings and non-declarator symbols
   * are then reported. The remaining symbols are decided by their type.
   */
  private static Predicate<PsiElement> excludeUnusedElement(Set<Object> implicitReads) {
    return element -> {
      if (OCElementUtil.getElementType(element) == OCTokenTypes.COLON) return true;

      InspectionProfileImpl profile = InspectionProfileManager.getInstance(element.getProject()).getCurrentProfile();

      // The tool is read from the current profile on every call, so a settings change takes effect
      // on the next run.
      OCInspections.UnusedValue inspection = (OCInspections.UnusedValue)profile.getUnwrappedTool("UnusedValue", element);

      if (inspection != null && !inspection.showUnusedInitializers) {
        OCDeclarator declarator = PsiTreeUtil.getParentOfType(element, OCDeclarator.class, false);
        // The declarator search includes the element itself, which covers both the declarator and
        // anything inside its initializers.
        if (element == declarator ||
            declarator != null && ContainerUtil.exists(declarator.getInitializers(), i -> PsiTreeUtil.isAncestor(i, element, false))) {
          return true;
        }
      }

      // Parameters are found through the enclosing parameter list, whose parent is the callable or
      // a declarator one level below it.
      OCParameterList list = PsiTreeUtil.getParentOfType(element, OCParameterList.class);
      PsiElement callable = list != null ? list.getParent() : null;
      if (callable instanceof OCDeclarator) callable = callable.getParent();
      OCSymbol callableSymbol = callable instanceof OCCallable ? ((OCCallable)callable).getSymbol() : null;
      if (callableSymbol != null) {
        if (callableSymbol.getKind() == OCSymbolKind.BLOCK || callableSymbol.getKind() == OCSymbolKind.LAMBDA) return true;
        if (callableSymbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)callableSymbol).isWinMainFunction()) return true;
      }

      OCSymbol symbol;
      if (element instanceof OCDeclarator) {
        symbol = ((OCDeclarator)element).getSymbol();
      }
      else if (element.getParent() instanceof OCDeclarator) {
        symbol = ((OCDeclarator)element.getParent()).getSymbol();
      }
      else if (element instanceof OCConstructorFieldInitializer) {
        OCReferenceElement referenceElement = ((OCConstructorFieldInitializer)element).getReferenceElement();
        symbol = referenceElement != null ? referenceElement.resolveToSymbol() : null;
      }
      else {
        // Only declarators, declared names and constructor field initializers go through the
        // symbol checks; any other element is reported.
        return false;
      }

      if (symbol != null && symbol.isUnused()) return true;

      if (implicitReads.contains(element)) return false;

      if (OCDFAUtils.getBindingDeclaration(element) instanceof OCStructuredBindingDeclaration) return false;

      if (!(symbol instanceof OCDeclaratorSymbol)) return false;

      boolean isLocalVariable = symbol.getKind() == OCSymbolKind.LOCAL_VARIABLE;
      boolean isStructField = symbol.getKind() == OCSymbolKind.STRUCT_FIELD;

      OCResolveContext context = OCResolveContext.forPsi(element);
      OCType declaratorType = symbol.getType().resolve(context);
      // Struct-typed declarations are excluded when the struct is marked unused. Local variables
      // and fields are also excluded when the struct's destructor is not trivial, since
      // construction alone may matter. Locals of a template parameter type are also excluded.
      if (declaratorType instanceof OCStructType) {
        OCStructSymbol structSymbol = ((OCStructType)declaratorType).getSymbol();
        return structSymbol.isUnused() || (isLocalVariable || isStructField) && !structSymbol.hasTrivialDestructor(context);
      }
      else {
        return isLocalVariable && declaratorType instanceof OCTypeParameterType;
      }
    };
  }

  /**
   * Excludes every element whose grandparent is not a function definition, so only calls flagged
   * at a definition's name are reported.
   */
  private static Predicate<PsiElement> excludeUnreachableFunctionCalls() {
    return element -> !(element.getParent().getParent() instanceof OCFunctionDefinition);
  }

  @NotNull
  private Condition<OCElementsRange> excludeUnreachableCode() {
    // Keeps a range unless it is a single colon token.
    return r -> r.getFirstElement() != r.getLastElement() || OCElementUtil.getElementType(r.getFirstElement()) != OCLexerTokenTypes.COLON;
  }

  @NotNull
  private Condition<OCElementsRange> excludeEndlessLoops() {
    // Keeps a range unless its enclosing loop, which may be the first element itself, contains
    // `co_await`, `co_yield` or `co_return`.
    return r -> {
      OCLoopStatement loop = PsiTreeUtil.getParentOfType(r.getFirstElement(), OCLoopStatement.class, false);
      return PsiTreeUtil.findChildOfAnyType(loop, OCCppCoawaitExpression.class, OCCoyieldStatement.class, OCCppCoreturnStatementImpl.class) == null;
    };
  }

  /**
   * Reports declared parameters under the unused-parameter inspection and everything else under
   * the unused-local-variable one.
   */
  private static Function<Object[], Class<? extends OCInspection>> unusedInspectionClass() {
    return elements -> {
      PsiElement parent = ((PsiElement)elements[0]).getParent();
      OCSymbol symbol = (parent instanceof OCDeclarator) ? ((OCDeclarator)parent).getSymbol() : null;
      if (symbol != null && symbol.getKind() == OCSymbolKind.PARAMETER) return OCInspections.UnusedParameter.class;
      else return OCInspections.UnusedLocalVariable.class;
    };
  }

  /**
   * Resolves each attribute array into a tuple of the same length. Strings become `Integer`, or
   * `Double` if not integral, so "3" becomes 3 and "2.5" becomes 2.5. Any other attribute is taken
   * as a `Location` and replaced by the first element of its PSI pair. Tuples with a null slot,
   * whether the attribute was null or did not resolve, are never passed on.
   */
  private static void processTuples(List<Object[]> attrsList, Consumer<Object[]> consumer, PsiFile file) {
    for (Object[] attributes : attrsList) {
      int prefixLen = attributes.length;
      Object[] tuple = new Object[prefixLen];

      for (int i = 0; i < prefixLen; i++) {
        Object key = attributes[i];
        if (key != null) {
          if (key instanceof String) {
            try {
              tuple[i] = Integer.parseInt((String)key);
            }
            catch (NumberFormatException e) {
              // A string that is neither integral nor decimal propagates the
              // `NumberFormatException` from `parseDouble`.
              tuple[i] = Double.parseDouble((String)key);
            }
          }
          else {
            tuple[i] = ClangQuickFixFactoryKt.locatePsiElementPair((Location)key, file.getProject()).component1();
          }
        }
      }
      if (ContainerUtil.and(tuple, Objects::nonNull)) {
        consumer.consume(tuple);
      }
    }
  }

  /**
   * Expects a root object whose `params.tuples` array holds objects with a `relation` string and
   * an `attributes` array, each attribute read as a string. A missing key or a wrong shape fails
   * with an exception.
   */
  @NotNull
  public static List<DFATuple> readTuplesFromJson(String inputPath) throws IOException {
    String json = FileUtil.loadFile(new File(inputPath));
    JsonObject rootObject = JsonParser.parseString(json).getAsJsonObject();
    JsonObject params = rootObject.get("params").getAsJsonObject();
    JsonArray tuplesObj = params.get("tuples").getAsJsonArray();

    return ContainerUtil.map(tuplesObj, element -> {
      JsonObject object = element.getAsJsonObject();
      String relation = object.get("relation").getAsString();
      List<String> attributes = ContainerUtil.map(object.get("attributes").getAsJsonArray(), JsonElement::getAsString);
      return new DFATuple(relation, attributes);
    });
  }

  /**
   * Reads the tuples and creates a provider whose tuple callback feeds them to the
   * context-sensitive builder. It then plans the tasks for the provider's output relations and
   * runs them in order with a no-op callback. Relation and context lines are returned in pairs,
   * each followed by a newline. The BDD statistics are also stored into `options` under
   * `BDDStatistics`, so the caller's map is changed.
   */
  public static String runStandalone(String inputPath,
                                     HashMap<Object, Object> options,
                                     boolean logEnabled,
                                     boolean printBddNodes,
                                     boolean relationsProfile,
                                     boolean contextSensitivity) throws IOException {
    long start = System.currentTimeMillis();
    List<DFATuple> tuples = readTuplesFromJson(inputPath);
    DummyThreadCallback threadCallback = new DummyThreadCallback();
    ManagerInstancesProvider mip =
      OCSourceGliderService.createProvider(
        logEnabled,
        (SymbolTable symbolTable, VisitorImpl visitor, HashMap<Object, Object> processTupleOptions, ThreadCallback threadCallback2) -> {
          // The builder pushes each derived tuple into the visitor, and `contextSensitivity`
          // decides whether calling contexts are kept apart.
          new OCContextSensitiveBuilder(symbolTable, visitor::addTuple, contextSensitivity, threadCallback2).processTuples(tuples);
        }, new ArrayList<>(), options);

    List<String> outputRelations = mip.getOutputRelations();
    // The plan is built from the hypothetical repository before `init`, and the tasks run only
    // after `init`.
    List<Task> plan = mip.getHypoteticRepository().getRelationBuildPlan(ArrayUtil.toStringArray(outputRelations), options);
    mip.init();
    for (Task task : plan) {
      task.run(threadCallback);
    }

    String[] bddInfo = mip.getBDDManager().getInfo();
    options.put("BDDStatistics", bddInfo);
    StringBuilder result = new StringBuilder();
    // Timing and the optional profile go to standard output, not into the returned text.
    System.out.println("Running time: " + (System.currentTimeMillis() - start));
    if (relationsProfile) {
      System.out.println(StringUtil.join(bddInfo, "\n"));
      System.out.println();
      System.out.println(getRelationsProfile(mip));
    }
    printRelations(mip, (msg, contextMsg) -> result.append(msg).append("\n").append(contextMsg).append("\n"), printBddNodes);
    return result.toString();
  }

  /**
   * Runs the standalone analysis over a bundled sample with a bundled profile, temporary relations
   * stored, global mode 1 and every flag on, then prints the result.
   */
  public static void main(String[] args) throws IOException {
    HashMap<Object, Object> options = new HashMap<>();
    options.put(ProfileManager.class, new ProfileManager());
    options.put(ProfileManager.JSON_FILE, OCDFAInspectionRunner.class.getResource("profile.json").getPath());
    options.put("STORE_TEMP_RELATIONS", true);
    options.put("GlobalMode", 1);

    String path = OCDFAInspectionRunner.class.getResource("profile-sample.txt").getPath();
    System.out.println(runStandalone(path, options, true, true, true, true));
  }
}
