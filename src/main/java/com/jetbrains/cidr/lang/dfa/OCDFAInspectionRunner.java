/*
 * Runs clangd-based data flow analysis over one file or a batch of files and turns the resulting
 * fact tuples into inspection problems with messages and quick fixes. The static run gathers input
 * tuples and computes the analysis under time limits, feeding a statistics observer and a snapshot
 * collector. Then, inside a read action, it converts each result category through processTuples
 * into arrays of PSI elements, numbers or strings. The registerWarnings overloads drop arrays that
 * match an exclusion predicate, sort the rest by position, build a message and fix list from
 * per-category factories, and register the problems with the consumer. Unreachable code and
 * endless loops are first turned into element ranges and merged, and are reported per range
 * instead.
 */
package com.jetbrains.cidr.lang.dfa;

import com.google.gson.JsonArray;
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
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.rml.dfa.atttributes.Attribute;
import com.intellij.rml.dfa.atttributes.DFATuple;
import com.intellij.rml.dfa.atttributes.Location;
import com.intellij.rml.dfa.ide.DFADebugProvider;
import com.intellij.rml.dfa.ide.RMLReverseDebugFromWarning;
import com.intellij.rml.dfa.summaries.DFAInternalException;
import com.intellij.rml.dfa.summaries.DfaSummaryMeasurementCombiner;
import com.intellij.rml.dfa.summaries.SummaryEvaluationDummyObserver;
import com.intellij.rml.dfa.summaries.SummaryEvaluationObserver;
import com.intellij.rml.dfa.summaries.SummaryEvaluator;
import com.intellij.rml.dfa.summaries.SummaryEvaluatorKt;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.lang.OCInspectionsBundle;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangQuickFixFactoryKt;
import com.jetbrains.cidr.lang.dfa.attributes.DFARawTuple;
import com.jetbrains.cidr.lang.dfa.attributes.DFATuplesResult;
import com.jetbrains.cidr.lang.dfa.stat.DfaStatisticService;
import com.jetbrains.cidr.lang.dfa.stat.DfaStatisticsMeasurement;
import com.jetbrains.cidr.lang.dfa.stateProvider.OCDfaSnapshotCollector;
import com.jetbrains.cidr.lang.dfa.stateProvider.OCTimestampValueProviderBaseKt;
import com.jetbrains.cidr.lang.inspections.OCChecksSettings;
import com.jetbrains.cidr.lang.inspections.OCDFAInspection;
import com.jetbrains.cidr.lang.inspections.OCInspection;
import com.jetbrains.cidr.lang.inspections.OCInspections;
import com.jetbrains.cidr.lang.inspections.OCProblemRegister;
import com.jetbrains.cidr.lang.inspections.SimplifyInspectionKt;
import com.jetbrains.cidr.lang.inspections.dfa.DFARunner;
import com.jetbrains.cidr.lang.inspections.dfa.OCDFAInspectionConfigUtil;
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
import com.jetbrains.cidr.lang.util.OCSimplifyUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares no fields of its own, so the static helpers share data only through their arguments and
 * the lambdas they return.
 */
@SuppressWarnings("DialogTitleCapitalization")
public class OCDFAInspectionRunner extends OCDFAInspectionBaseRunner implements DFARunner {
  @Override
  public boolean canRun(@NotNull PsiFile file) {
    if (!(file instanceof OCFile)) return false;
    if (!OCDFAInspectionConfigUtil.isClangdDFAEnabled(file)) return false;
    if (!ClangUtils.isClangdOn(file.getProject()) || !ClangUtils.isClangdShowErrors(file.getProject())) return false;
    // Objective-C files pass only in unit test mode. Any other OCFile passes once clangd DFA is
    // enabled for it and clangd is running with error display on.
    if (((OCFile)file).getKind().isObjC()) return ApplicationManager.getApplication().isUnitTestMode();
    return true;
  }

  /**
   * Entry point from the inspection framework. Project user data can redirect both output and
   * scope: a test holder replaces the given holder, and a test file list replaces the single-file
   * scope, so tests can analyse several files while reporting into one holder.
   */
  @Override
  public void run(@NotNull PsiFile psiFile, @NotNull ProblemsHolder problemsHolder) {
    ProblemsHolder testProblemsHolder = psiFile.getProject().getUserData(TEST_PROBLEMS_HOLDER);
    @SuppressWarnings("unchecked")
    List<VirtualFile> testScope = (List<VirtualFile>)psiFile.getProject().getUserData(TEST_SCOPE);
    final ProblemsHolder holder = testProblemsHolder != null ? testProblemsHolder : problemsHolder;
    List<VirtualFile> scope = testScope != null ? testScope : Collections.singletonList(psiFile.getVirtualFile());
    // Passing the PsiFile as scope makes the static run use the project time limit for both limits
    // and store a quick-documentation snapshot for this file.
    run(scope, psiFile, psiFile.getProject(), new OCProblemRegister.ProblemConsumer(holder));
  }

  public static void run(@NotNull final List<VirtualFile> files,
                         @NotNull final Object scope,
                         @NotNull final Project project,
                         @NotNull final OCProblemRegister.ProblemConsumer consumer) {
    // Only a PsiFile scope gets the project time limit as the overall limit; any other scope
    // passes -1 and uses the per-function batch limit for each function.
    long timeLimit = scope instanceof PsiFile ? OCDFAUtilsBase.getTimeLimit(project) : -1;
    long perFunctionTimeLimit = scope instanceof PsiFile ? timeLimit : OCDFAUtilsBase.getPerFunctionBatchTimeLimit(project);

    // The third argument is true when the consumer is not on-the-fly, so batch runs and editor
    // runs request input differently.
    final MultiMap<Attribute, DFATuple> input = getDFAInput(files, project, !consumer.isOnTheFly());

    // With no input nothing is reported, not even the too-complex warning, and the empty input is
    // only logged when DFA debug logging is on.
    if (input.isEmpty()) {
      if (DFADebugProvider.Companion.getInstance().getLogEnabled()) {
        LOG.warn("DFA input is empty");
      }
      return;
    }
    // Set only when exactly one file is analysed. registerWarnings then drops problems located in
    // other files, and statistics are recorded against it; with several files it stays null and
    // neither happens.
    VirtualFile file = files.size() == 1 ? files.get(0) : null;
    boolean isFusEnabled = OCDFAUtilsBase.isFusEnabled();
    // When usage statistics are on, a DfaStatisticsMeasurement records the run; otherwise a no-op
    // observer is used, which is why the later casts are guarded by isFusEnabled.
    SummaryEvaluationObserver observer = isFusEnabled ? new DfaStatisticsMeasurement(3) : SummaryEvaluationDummyObserver.INSTANCE;
    // the snapshot of the file inspected on the fly, for its quick documentation
    PsiFile snapshotFile = scope instanceof PsiFile ? (PsiFile)scope : null;
    // The stamp is read before the analysis starts, so the stored snapshot is tied to the file
    // state the analysis actually saw; without a snapshot file it stays 0 and is unused.
    long timestamp = snapshotFile != null ? OCTimestampValueProviderBaseKt.getModificationStamp(snapshotFile) : 0;
    OCDfaSnapshotCollector snapshot = new OCDfaSnapshotCollector();
    DFATuplesResult result;
    try {
      // The combiner forwards evaluation events to both the statistics observer and the snapshot
      // collector. A null result is treated below as running out of time.
      result = computeDFA(input, project, timeLimit, perFunctionTimeLimit, 3, new DfaSummaryMeasurementCombiner(List.of(observer, snapshot)));
    }
    catch (DFAInternalException e) {
      // On an internal analysis error the snapshot keeps the error message and statistics are
      // still recorded before the exception is rethrown, so failed runs are accounted for as well.
      if (snapshotFile != null) snapshot.store(snapshotFile, timestamp, e.getMessage());
      if (file != null && isFusEnabled) {
        DfaStatisticService.getInstance().recordRunInfo(file, (DfaStatisticsMeasurement)observer);
      }
      throw e;
    }
    // The cast holds because isFusEnabled is exactly the condition that chose a
    // DfaStatisticsMeasurement above.
    if (file != null && isFusEnabled) {
      DfaStatisticService.getInstance().recordRunInfo(file, (DfaStatisticsMeasurement)observer);
    }
    // A successful run stores a null message; a null result stores "time limit".
    if (snapshotFile != null) snapshot.store(snapshotFile, timestamp, result == null ? "time limit" : null);

    // Everything after the analysis reads PSI, because tuple conversion resolves locations to
    // elements and the message and fix builders resolve symbols, so it runs inside one read
    // action.
    ReadAction.run(() -> {
      if (result == null) {
        // Only an OCFile scope gets the single too-complex warning; a batch scope that timed out
        // reports nothing.
        if (scope instanceof OCFile) {
          reportTimeOverWarning(consumer, (OCFile)scope,
                                OCInspectionsBundle.message("inspection.message.file.too.complex.to.perform.data.flow.analysis"));
        }
        return;
      }

      // These are all ancestors of every condition element. Passing them as the exclusion set
      // drops a constant-condition report whose element encloses another condition, so for `if (a
      // && b)` with both `a && b` and `a` as conditions, a report on `a && b` is not registered.
      Set<PsiElement> parents = getParents(getElements(result.getConditions(), project));
      // Always-true reports get fixes built for the constant true; the always-false ones below get
      // them for false.
      registerWarnings(consumer, result.getAlwaysTrueStmts(), file, project, parents,
                       OCInspectionsBundle.message("inspection.message.condition.always.true"), OCInspections.ConstantConditionsOC.class,
                       getSimplifyFixes(true));
      registerWarnings(consumer, result.getAlwaysFalseStmts(), file, project, parents,
                       OCInspectionsBundle.message("inspection.message.condition.always.false"), OCInspections.ConstantConditionsOC.class,
                       getSimplifyFixes(false));
      registerWarnings(consumer, result.getAlwaysTrueWhenReachedStmts(), file, project, parents,
                       OCInspectionsBundle.message("inspection.message.condition.always.true.when.reached"), OCInspections.ConstantConditionsOC.class,
                       getSimplifyFixes(true));
      registerWarnings(consumer, result.getAlwaysFalseWhenReachedStmts(), file, project, parents,
                       OCInspectionsBundle.message("inspection.message.condition.always.false.when.reached"), OCInspections.ConstantConditionsOC.class,
                       getSimplifyFixes(false));
      // The predicate e -> false excludes nothing. calledFromSuffix decides from the last tuple
      // position whether and how the calling function is named, and returns null for unknown
      // contexts, which drops the problem.
      registerWarnings(consumer, result.getNullDereferences(), file, project, e -> false, calledFromSuffix(
        elements -> OCInspectionsBundle.message("inspection.message.reference.may.be.choice.null")), OCInspections.NullDereference.class,
                       ProblemHighlightType.GENERIC_ERROR_OR_WARNING, getInitializeFix());
      // The problem is anchored at position 0, but the message names the field found at position
      // 1, falling back to the struct-field kind when no declarator symbol is found there.
      registerWarnings(consumer, result.getNotInitializedFieldUsages(), file, project, e -> false,
                       calledFromSuffix(message(1, OCSymbolKind.STRUCT_FIELD, "inspection.message.not.initialized.field.usage", false, true)),
                       OCInspections.NotInitializedField.class, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, null);
      // No calledFromSuffix here, so the last tuple position is not checked and the message only
      // names the variable at position 1.
      registerWarnings(consumer, result.getLoopConditionNotUpdatedStmts(), file, project, e -> false,
                       message(1, "inspection.message.not.updated.in.loop", true),
                       OCInspections.LoopDoesntUseConditionVariableInspection.class, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, null);

      // Pointer and field usages share the same message and inspection class; only the tuple lists
      // differ.
      registerWarnings(consumer, result.getDeletedPointerUsages(), file, project, e -> false,
                       calledFromSuffix(message(1, "inspection.message.may.point.to.deallocated.memory", true)), OCInspections.DanglingPointer.class,
                       ProblemHighlightType.GENERIC_ERROR_OR_WARNING, null);
      registerWarnings(consumer, result.getDeletedFieldUsages(), file, project, e -> false,
                       calledFromSuffix(message(1, "inspection.message.may.point.to.deallocated.memory", true)), OCInspections.DanglingPointer.class,
                       ProblemHighlightType.GENERIC_ERROR_OR_WARNING, null);

      // memoryLeakMessage needs PSI at positions 0 and 1 and names the function whose declarator
      // is the parent of position 1; other tuples get a null message and are dropped.
      registerWarnings(consumer, result.getMemoryLeak(), file, project, e -> false, memoryLeakMessage(), OCInspections.MemoryLeak.class,
                       ProblemHighlightType.GENERIC_ERROR_OR_WARNING, null);
      registerWarnings(consumer, result.getLeakedMemoryAllocation(), file, project, e -> false,
                       calledFromSuffix(elements -> OCInspectionsBundle.message("inspection.message.allocated.memory.leaked")), OCInspections.MemoryLeak.class,
                       ProblemHighlightType.GENERIC_ERROR_OR_WARNING, null);

      registerWarnings(consumer, result.getOutOfScopePointerUsages(), file, project, e -> false,
                       message(1, "inspection.message.may.point.to.out.of.scope.memory", true), OCInspections.LocalValueEscapesScope.class,
                       ProblemHighlightType.GENERIC_ERROR_OR_WARNING, null);
      registerWarnings(consumer, result.getInvalidatedPointerUsages(), file, project, e -> false,
                       message(1, "inspection.message.may.point.to.invalidated.memory", true), OCInspections.LocalValueEscapesScope.class,
                       ProblemHighlightType.GENERIC_ERROR_OR_WARNING, null);
      registerWarnings(consumer, result.getEscapedVarLocalReference(), file, project, e -> false,
                       message(1, OCSymbolKind.LOCAL_VARIABLE, "inspection.message.address.local.variable.may.escape.function", false, true),
                       OCInspections.LocalValueEscapesScope.class, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, null);
      // This overload takes a set; a null set means nothing is excluded and the message is the
      // same for every tuple.
      registerWarnings(consumer, result.getEscapedObjectLocalReference(), file, project, null,
                       OCInspectionsBundle.message("inspection.message.address.local.object.may.escape.function"), OCInspections.LocalValueEscapesScope.class, null);

      // The parameter is at position 0 and its constant value at position 1; both the message and
      // the inline fix read them from there.
      registerWarnings(consumer, result.getConstantParameters(), file, project, e -> false, constantParameterMessage(), OCInspections.ConstantParameter.class,
                       ProblemHighlightType.GENERIC_ERROR_OR_WARNING, getConstantParameterFix());
      // excludeConstFunctionResult drops results of the main function.
      registerWarnings(consumer, result.getConstantFunctionResults(), file, project, excludeConstFunctionResult(),
                       constantFunctionResultMessage(), OCInspections.ConstantFunctionResult.class, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, null);

      registerWarnings(consumer, result.getArrayIndexOutOfBounds(), file, project, e -> false, calledFromSuffix(
        arrayIndexOutOfBoundsMessage()), OCInspections.ArrayIndexOutOfBounds.class, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, null);

      // The comparison is with Boolean.FALSE, so an unset flag (null) still enables the
      // unreachable checks; only an explicit false turns them off.
      if (project.getUserData(OCChecksSettings.DFA_UNREACHABLE_CODE) != Boolean.FALSE) {
        // Unreachable statements become element ranges, and ranges made of a lone colon token are
        // dropped before merging.
        List<OCElementsRange> unreachableRanges = ContainerUtil.filter(getElementRanges(result.getUnreachableStmts(), project),
                                                                       excludeUnreachableCode());
        registerWarnings(consumer, OCInspectionsBundle.message("inspection.message.unreachable.code"), OCInspections.UnreachableCode.class,
                         unreachableRanges, ProblemHighlightType.LIKE_UNUSED_SYMBOL, null);
        // Names the function at position 0, falling back to the function-declaration kind and
        // putting the subject after other text (lowercase form).
        Function<Object[], String> message = message(0, OCSymbolKind.FUNCTION_DECLARATION, "inspection.message.calls.unreachable", false, true);
        registerWarnings(consumer, result.getUnreachableFunctionCalls(), file, project, excludeUnreachableFunctionCalls(),
                         message, OCInspections.UnreachableCallsOfFunction.class, ProblemHighlightType.LIKE_UNUSED_SYMBOL, null);
      }

      // Loops containing co_await, co_yield or co_return are filtered out; the remaining ranges
      // get a fix to mark the enclosing callable noreturn.
      List<OCElementsRange> endlessRanges = ContainerUtil.filter(getElementRanges(result.getEndlessLoops(), project), excludeEndlessLoops());
      registerWarnings(consumer, OCInspectionsBundle.message("inspection.message.endless.loop"), OCInspections.EndlessLoop.class, endlessRanges,
                       ProblemHighlightType.GENERIC_ERROR_OR_WARNING, getMarkNoreturnFix());
      // Uses the set overload with a null set, so no recursion report is excluded.
      registerWarnings(consumer, result.getInfiniteRecursions(), file, project, null,
                       OCInspectionsBundle.message("inspection.message.infinite.recursion"), OCInspections.InfiniteRecursion.class, null);

      // As with the unreachable flag, an unset mode counts as enabled; only DISABLED skips the
      // unused checks.
      if (project.getUserData(OCChecksSettings.DFA_UNUSED_CHECKS) != OCChecksSettings.UnusedChecksMode.DISABLED) {
        // Implicit reads are collected once and shared by all three unused checks below.
        Predicate<PsiElement> excludeUnused = excludeUnusedElement(getElements(result.getImplicitReads(), project));
        registerWarnings(consumer, result.getUnusedValues(), file, project, excludeUnused,
                         (Function<Object[], String>)(elements) -> OCInspectionsBundle.message("inspection.message.value.never.used"),
                         OCInspections.UnusedValue.class, ProblemHighlightType.LIKE_UNUSED_SYMBOL, getRemoveValueFix());
        // unusedInspectionClass files a problem under UnusedParameter when the symbol is a
        // parameter and under UnusedLocalVariable otherwise.
        registerWarnings(consumer, result.getUnusedVariables(), file, project, excludeUnused,
                         message(0, "inspection.message.is.never.used", false),
                         unusedInspectionClass(), ProblemHighlightType.LIKE_UNUSED_SYMBOL, getRemoveVariableFix());
        registerWarnings(consumer, result.getUnreadVariables(), file, project, excludeUnused,
                         message(0, "inspection.message.only.assigned.but.never.accessed", true),
                         unusedInspectionClass(), ProblemHighlightType.LIKE_UNUSED_SYMBOL, getRemoveVariableFix());
      }
    });
  }

  /**
   * Builds quick fixes from a converted tuple. For range warnings the tuple holds only the
   * callable enclosing the range start, which may be null.
   */
  private interface ElementFix {
    List<IntentionAction> getFixes(Object[] tuple);
  }

  /**
   * Anchors the too-complex warning on the first class, struct or function definition name the
   * visitor reaches; the Ref stays set after the first hit, so later declarations are ignored.
   */
  private static void reportTimeOverWarning(@NotNull OCProblemRegister.ProblemConsumer consumer, OCFile file, @InspectionMessage String message) {
    final Ref<PsiElement> elementRef = new Ref<>();
    file.accept(new OCRecursiveVisitor() {
      @Override
      public void visitClassDeclaration(OCClassDeclaration dcl) {
        if (elementRef.isNull()) elementRef.set(dcl.getNameIdentifier());
      }

      @Override
      public void visitStruct(OCStruct struct) {
        if (elementRef.isNull()) elementRef.set(struct.getNameIdentifier());
      }

      @Override
      public void visitFunctionDefinition(OCFunctionDefinition functionDefinition) {
        if (elementRef.isNull()) elementRef.set(functionDefinition.getNameIdentifier());
      }
    });
    // A file without any of those declarations gets no warning. Otherwise a weak warning is filed
    // under OCDFAInspection itself, not under one of the specific DFA inspections.
    if (!elementRef.isNull()) {
      OCProblemRegister.registerProblem(consumer, elementRef.get(), message, "CIDR",
                                        ProblemHighlightType.WEAK_WARNING, OCDFAInspection.class);
    }
  }

  /**
   * Each tuple whose first position resolved to PSI becomes a one-element range, marked as
   * containing a composite element and expanded; tuples whose first position is a number or string
   * are skipped.
   */
  private static List<OCElementsRange> getElementRanges(List<DFATuple> tuples, @NotNull Project project) {
    List<OCElementsRange> ranges = new ArrayList<>();
    processTuples(tuples, pair -> {
      Object attr = pair.first[0];
      if (attr instanceof PsiElement) {
        PsiElement element = (PsiElement)attr;
        OCElementsRange range = new OCElementsRange(element, element);
        range.setContainsCompositeElement(true);
        ranges.add(range.expand());
      }
    }, project);
    return ranges;
  }

  /**
   * Collects position 0 of every fully resolved tuple, so the set may hold numbers or strings as
   * well as PSI elements.
   */
  private static Set<Object> getElements(List<DFATuple> tuples, @NotNull Project project) {
    Set<Object> result = new HashSet<>();
    processTuples(tuples, pair -> result.add(pair.first[0]), project);
    return result;
  }

  /**
   * Collects every strict ancestor of each PSI element, up to the root. An element itself is
   * included only if it is also an ancestor of another element; non-PSI entries are ignored.
   */
  @NotNull
  private static Set<PsiElement> getParents(Set<Object> elements) {
    Set<PsiElement> parents = new HashSet<>();
    for (Object element : elements) {
      if (element instanceof PsiElement) {
        PsiElement parent = ((PsiElement)element).getParent();
        while (parent != null) {
          parents.add(parent);
          parent = parent.getParent();
        }
      }
    }
    return parents;
  }

  /**
   * Set-based overload: an element is excluded when it is in the set, the message is constant and
   * the highlight type is always GENERIC_ERROR_OR_WARNING.
   */
  private static void registerWarnings(@NotNull final OCProblemRegister.ProblemConsumer consumer,
                                       @NotNull List<DFATuple> tuples,
                                       @Nullable final VirtualFile file,
                                       final Project project,
                                       @Nullable final Set<PsiElement> excludeElements,
                                       @InspectionMessage String message,
                                       final Class<? extends OCInspection> inspection,
                                       @Nullable final ElementFix fixes) {
    registerWarnings(consumer, tuples, file, project, element -> excludeElements != null && excludeElements.contains(element),
                     (Function<Object[], String>)(elements) -> message, inspection, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
  }

  /**
   * Wraps the single inspection class into a function so the main overload can choose the class
   * per tuple.
   */
  private static void registerWarnings(@NotNull final OCProblemRegister.ProblemConsumer consumer,
                                       @NotNull List<DFATuple> tuples,
                                       @Nullable final VirtualFile file,
                                       final Project project,
                                       final Predicate<PsiElement> excludeElement,
                                       final Function<Object[], @InspectionMessage String> messageFun,
                                       final Class<? extends OCInspection> inspection,
                                       final ProblemHighlightType highlightType,
                                       @Nullable final ElementFix fixes) {
    registerWarnings(consumer, tuples, file, project, excludeElement, messageFun,
                     (Function<Object[], Class<? extends OCInspection>>)(elements) -> inspection, highlightType, fixes);
  }

  /**
   * Main reporting path: convert tuples, drop excluded ones, sort, filter by file, then register
   * each with its message, inspection class and fixes.
   */
  private static void registerWarnings(@NotNull final OCProblemRegister.ProblemConsumer consumer,
                                       @NotNull final List<DFATuple> attrs,
                                       @Nullable final VirtualFile file,
                                       final Project project,
                                       final Predicate<PsiElement> excludeElement,
                                       final Function<Object[], @InspectionMessage String> messageFun,
                                       final Function<Object[], Class<? extends OCInspection>> inspectionFun,
                                       final ProblemHighlightType highlightType,
                                       @Nullable final ElementFix fixes) {

    // Object arrays use identity for equals and hashCode, so two tuples with equal contents stay
    // separate entries, and each array maps back to its own DFATuple for the reverse-debug fix.
    Set<Object[]> tuples = new HashSet<>();
    Map<Object[], DFATuple> tuplesMap = new HashMap<>();
    processTuples(attrs, pair -> {
      tuples.add(pair.getFirst());
      tuplesMap.put(pair.getFirst(), pair.getSecond());
    }, project);

    // A tuple is dropped when any of its PSI positions matches the predicate, not only the anchor
    // at position 0.
    tuples.removeIf(
      tuple -> ContainerUtil.exists(tuple, el -> el instanceof PsiElement && excludeElement.test((PsiElement)el))
    );

    ArrayList<Object[]> sorted = new ArrayList<>(tuples);
    // The sort key is the last position: the text offset for PSI, the parsed value for a Double,
    // and hashCode for anything else, so reports come out ordered by that last element.
    ContainerUtil.sort(sorted, Comparator.comparing(tuple -> {
      Object element = tuple[tuple.length - 1];
      return element instanceof PsiElement ? ((PsiElement)element).getTextOffset() :
             element instanceof Double ? Double.parseDouble(element.toString()) : element.hashCode();
    }));

    for (Object[] tuple : sorted) {
      // Only tuples with PSI at position 0 can be reported; that element is where the problem is
      // placed.
      if (!(tuple[0] instanceof PsiElement)) continue;
      PsiElement element = (PsiElement)tuple[0];
      // In single-file runs, problems whose anchor lies in another file are skipped.
      if (file != null && !element.getContainingFile().getVirtualFile().equals(file)) {
        continue;
      }

      List<IntentionAction> fixesList = fixes != null ? fixes.getFixes(tuple) : Collections.emptyList();
      // The fix lists may be immutable (empty or singleton lists), so the list is copied before
      // the dev-mode reverse-debug fix is added.
      if (DFADebugProvider.Companion.getInstance().getDevMode()) {
        fixesList = new ArrayList<>(fixesList);
        fixesList.add(new ReverseDebugFix(tuplesMap.get(tuple), element));
      }

      // A null message is how the message builders reject tuples they cannot describe; such tuples
      // are silently skipped.
      String message = messageFun.fun(tuple);
      if (message != null) {
        OCProblemRegister.registerProblem(consumer, element, message, "CIDR",
                                          highlightType, inspectionFun.fun(tuple), fixesList.toArray(IntentionAction.EMPTY_ARRAY));
      }
    }
  }

  /**
   * Range overload: merges overlapping ranges and registers one problem per merged range. The last
   * mergeRanges flag is false only for unreachable code.
   */
  private static void registerWarnings(@NotNull OCProblemRegister.ProblemConsumer consumer,
                                       @InspectionMessage String message,
                                       Class<? extends OCInspection> inspection,
                                       List<OCElementsRange> ranges,
                                       ProblemHighlightType highlightType,
                                       @Nullable ElementFix fixes) {
    for (OCElementsRange range : OCElementsRange.mergeRanges(ranges, false, inspection != OCInspections.UnreachableCode.class)) {
      // Both endpoints are then lifted out of OCMacroForeignLeafElement nodes to their nearest
      // non-leaf ancestor, and the range is rebuilt from the lifted endpoints.
      PsiElement startElement = range.getFirstElement();
      PsiElement endElement = range.getLastElement();

      while (startElement instanceof OCMacroForeignLeafElement) startElement = startElement.getParent();
      while (endElement instanceof OCMacroForeignLeafElement) endElement = endElement.getParent();
      range = new OCElementsRange(startElement, endElement);

      // Ranges holding only non-important tokens and semicolons, such as a lone `;`, trim to
      // nothing and produce no problem, but the untrimmed range is the one registered.
      OCElementsRange trimmedRange = range.trim(TokenSet.orSet(OCElementsRange.NON_IMPORTANT_TOKENS,
                                                               TokenSet.create(OCTokenTypes.SEMICOLON)));
      if (trimmedRange != null && !trimmedRange.isEmpty()) {
        // The fix factory receives a one-element tuple with the callable around the range start; a
        // null callable fails the factories' instanceof check and yields no fixes.
        OCCallable callable = PsiTreeUtil.getParentOfType(startElement, OCCallable.class);
        List<? extends IntentionAction> fixesList = fixes != null ? fixes.getFixes(new Object[]{callable}) : Collections.emptyList();

        OCProblemRegister.registerProblem(consumer, range, message, "CIDR", highlightType,
                                          inspection, fixesList.toArray(IntentionAction.EMPTY_ARRAY));
      }
    }
  }

  /**
   * The first fix replaces the condition with the boolean constant; a second one simplifies the
   * enclosing statement or logic expression when that is possible and safe.
   */
  private static ElementFix getSimplifyFixes(boolean constantCondition) {
    return tuple -> {
      if (!(tuple[0] instanceof PsiElement)) return Collections.emptyList();
      PsiElement element = (PsiElement)tuple[0];
      List<IntentionAction> fixes = new ArrayList<>();
      OCResolveContext context = OCResolveContext.forPsi(element);

      // 1 or 0 is rendered as a constant of the file's appropriate bool type, and that text is
      // parsed into the replacement expression.
      String constant = OCDFAUtils
        .getTypeConstant(OCIntType.getAppropriateBool(element.getContainingFile()), constantCondition ? 1 : 0, context,
                         element.getContainingFile());
      OCExpression newElement = OCElementFactory.expressionFromText(constant, element, false);

      fixes.add(new OCChangeElementIntentionAction(element, newElement,
                                                   OCInspectionsBundle.message("intention.family.name.simplify.condition",
                                                                               constant)));

      // Finds the nearest enclosing if, loop, binary or conditional expression. Statements go to
      // the statement simplifier and binary expressions to the logic simplifier; any other parent
      // leaves simplified null.
      OCElement parent = PsiTreeUtil.getParentOfType(element,
                                                     OCIfStatement.class, OCLoopStatement.class, OCBinaryExpression.class,
                                                     OCConditionalExpression.class);
      Object simplified = null;
      if (parent instanceof OCStatement) {
        simplified = SimplifyInspectionKt.simplifyStatementWithConstCondition(constantCondition, (OCStatement)parent);
      }
      else if (parent instanceof OCBinaryExpression) {
        simplified = OCSimplifyUtil.simplifyLogicExpression(constantCondition, (OCBinaryExpression)parent, element);
      }

      // Without a simplified element, or when isSafeToSimplify rejects it, only the replacement
      // fix is returned.
      if (simplified != null && SimplifyInspectionKt.isSafeToSimplify(parent, (PsiElement)simplified)) {
        fixes.add(SimplifyInspectionKt.getSimplifyFix(parent, (PsiElement)simplified));
      }
      return fixes;
    };
  }

  /**
   * For a null dereference of a reference, builds a control flow graph of the enclosing callable,
   * searches local definitions of the resolved symbol reaching the reference's parent, and offers
   * to add an initializer to the first declarator found.
   */
  private static ElementFix getInitializeFix() {
    return tuple -> {
      if (!(tuple[0] instanceof PsiElement)) return Collections.emptyList();
      PsiElement element = (PsiElement)tuple[0];
      OCSymbol symbol = element instanceof OCReferenceElement ? ((OCReferenceElement)element).resolveToSymbol() : null;
      OCCallable callable = PsiTreeUtil.getParentOfType(element, OCCallable.class);
      // References that do not resolve, and elements outside any callable, get no fix.
      if (symbol != null && callable != null) {
        OCControlFlowGraph graph = new OCControlFlowGraph(callable, null);
        OCControlFlowBuilder builder = new OCControlFlowBuilder(null, graph, null);
        builder.processFirstCodeFragment(callable);
        OCLocalDefinitionsSearcher defSearcher = new OCLocalDefinitionsSearcher(graph, symbol, element.getParent(), false, true, true);
        defSearcher.process();
        Collection<OCInstruction> declarators = defSearcher.getInstructionsOfKind(OCInstruction.InstructionKind.DECLARATOR);
        if (!declarators.isEmpty()) {
          // Only the first declarator returned by the collection is used, even if several
          // definitions reach the use.
          OCInstruction instruction = declarators.iterator().next();
          if (instruction.getRValue() instanceof OCDeclarator) {
            return Collections.singletonList(new OCAddInitializerIntentionAction((OCDeclarator)instruction.getRValue(), symbol));
          }
        }
      }
      return Collections.emptyList();
    };
  }

  /**
   * Used for endless loops: the tuple holds the enclosing callable, and only a function
   * declaration with a symbol gets the noreturn attribute fix.
   */
  private static ElementFix getMarkNoreturnFix() {
    return tuple -> {
      if (!(tuple[0] instanceof PsiElement)) return Collections.emptyList();
      PsiElement callable = (PsiElement)tuple[0];
      if (callable instanceof OCFunctionDeclaration) {
        OCSymbolWithQualifiedName symbol = (OCSymbolWithQualifiedName)((OCFunctionDeclaration)callable).getSymbol();
        // The main function is never offered noreturn.
        if (symbol != null && !(symbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)symbol).isMainFunction())) {
          return Collections.singletonList(OCChangeGCCAttributeIntentionAction.noreturn(symbol, callable.getContainingFile()));
        }
      }
      return Collections.emptyList();
    };
  }

  /**
   * Builds fixes for a value that is never used, choosing by the kind of the reported element.
   */
  private static ElementFix getRemoveValueFix() {
    return tuple -> {
      if (!(tuple[0] instanceof PsiElement)) return Collections.emptyList();
      PsiElement element = (PsiElement)tuple[0];
      // Non-strict search, so an element that is itself an expression is used directly; without
      // any enclosing expression there is no fix.
      PsiElement expr = PsiTreeUtil.getParentOfType(element, OCExpression.class, false);
      if (expr == null) return Collections.emptyList();
      PsiElement parent = expr.getParent();
      List<IntentionAction> fixes = new ArrayList<>();
      IElementType type = OCElementUtil.getElementType(element);

      // For an increment or decrement token the fix replaces the whole prefix or postfix
      // expression with its operand, e.g. `i++` whose new value is unused becomes `i`.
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
        // A value inside a compound initializer is treated through the braces' parent, so a
        // declarator owning that initializer is found.
        if (parent instanceof OCCompoundInitializer) parent = parent.getParent();

        if (parent instanceof OCDeclarator) {
          // A value that initializes a declarator gets only the remove-initializer fix.
          fixes.add(new OCRemoveInitializerIntentionAction((OCDeclarator)parent));
        }
        else {
          // Otherwise two alternatives are offered on the parent: remove the statement, or remove
          // it but keep its initializer.
          fixes.add(new OCRemoveDeclarationIntentionAction("statement", parent, element.getProject()));
          fixes.add(new OCRemoveDeclarationButInitializerIntentionAction("statement", parent, element.getProject()));
        }
      }
      return fixes;
    };
  }

  /**
   * Builds fixes for an unused or write-only variable from the declarator owning the reported
   * element.
   */
  private static ElementFix getRemoveVariableFix() {
    return tuple -> {
      if (!(tuple[0] instanceof PsiElement)) return Collections.emptyList();
      PsiElement element = (PsiElement)tuple[0];
      OCSymbol symbol = element.getParent() instanceof OCDeclarator ? ((OCDeclarator)element.getParent()).getSymbol() : null;
      List<IntentionAction> fixes = new ArrayList<>();
      // A variable inside a structured binding gets fixes on the whole binding declaration, plus
      // the unused attribute only when its symbol is known.
      PsiElement maybeSBD = OCDFAUtils.getBindingDeclaration(element);
      if (maybeSBD != null) {
        fixes.add(new OCRemoveDeclarationIntentionAction("structured binding", maybeSBD, element.getProject()));
        fixes.add(new OCRemoveDeclarationButInitializerIntentionAction("structured binding", maybeSBD, element.getProject()));

        if (symbol != null) {
          fixes.add(OCChangeGCCAttributeIntentionAction.unused(symbol, "structured binding", element.getContainingFile()));
        }
      }
      else {
        if (symbol != null) {
          // Symbols whose parent is the main function, such as main's parameters, are not offered
          // removal; they still get the unused attribute fix.
          if (!(symbol instanceof OCSymbolWithParent) || !(((OCSymbolWithParent)symbol).getParent() instanceof OCFunctionSymbol && ((OCFunctionSymbol)((OCSymbolWithParent)symbol).getParent())
            .isMainFunction())) {
            fixes.add(new OCRemoveDeclarationIntentionAction(symbol, element.getProject()));
            fixes.add(new OCRemoveDeclarationButInitializerIntentionAction(symbol, element.getProject()));
          }
          fixes.add(OCChangeGCCAttributeIntentionAction.unused(symbol, element.getContainingFile()));
        }
      }
      return fixes;
    };
  }

  /**
   * Offers to inline the constant from position 1 into the parameter, but only when the
   * declarator's symbol is a declarator symbol.
   */
  private static ElementFix getConstantParameterFix() {
    return tuple -> {
      if (!(tuple[0] instanceof PsiElement)) return Collections.emptyList();
      PsiElement element = (PsiElement)tuple[0];
      Object constant = tuple[1];
      PsiElement parent = element.getParent();
      OCSymbol symbol = parent instanceof OCDeclarator ? ((OCDeclarator)parent).getSymbol() : null;
      // PSI constants keep their source text with macros; numbers and strings use toString.
      String constantValue = constant instanceof PsiElement ? OCElementUtil.getTextWithMacros((PsiElement)constant) : constant.toString();
      if (symbol instanceof OCDeclaratorSymbol) {
        return Collections.singletonList(new OCInlineParameterFix((OCDeclarator)parent, (OCDeclaratorSymbol)symbol, constantValue));
      }
      return Collections.emptyList();
    };
  }

  /**
   * Builds a message from the element at the given index and its declarator symbol. With a symbol
   * and showName the symbol's name with kind is the subject; otherwise only a kind name, the
   * symbol's own kind or the fallback. A non-PSI position gives null, which drops the problem.
   */
  private static Function<Object[], String> message(int index,
                                                    OCSymbolKind kind,
                                                    String key,
                                                    boolean subjectIsFirst,
                                                    boolean showName) {
    return (elements) -> {
      if (!(elements[index] instanceof PsiElement)) return null;
      PsiElement parent = ((PsiElement)elements[index]).getParent();
      OCSymbol symbol = parent instanceof OCDeclarator ? ((OCDeclarator)parent).getSymbol() : null;
      OCResolveContext context = OCResolveContext.forPsi(parent);
      String subject;
      if (symbol != null && showName) {
        // subjectIsFirst picks the uppercase form for messages that start with the subject and the
        // lowercase form otherwise.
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
   * Shorthand with local variable as the fallback kind and the subject placed first.
   */
  private static Function<Object[], String> message(int index, String key, boolean showName) {
    return message(index, OCSymbolKind.LOCAL_VARIABLE, key, true, showName);
  }

  /**
   * Appends where the analysed code was called from, using the last tuple position. Example: a
   * last position of "$cur_function" keeps the bare message; a string with the global function
   * prefix adds the global-scope suffix; a PSI element whose parent is a declarator adds that
   * declarator's name.
   */
  private static Function<Object[], String> calledFromSuffix(Function<Object[], String> messageFun) {
    return (elements) -> {
      Object lastElement = elements[elements.length - 1];
      String message = messageFun.fun(elements);
      if (message == null) return null;
      if (lastElement instanceof PsiElement) {
        PsiElement parent = ((PsiElement)lastElement).getParent();
        if (parent instanceof OCDeclarator) {
          OCDeclarator caller = (OCDeclarator)parent;
          return message +
                 OCInspectionsBundle.message("intention.suffix.called.from", caller.getName());
        }
        // Other PSI elements keep the bare message.
        return message;
      }
      else if (lastElement.toString().startsWith(SummaryEvaluator.Companion.getGlobalFunctionPrefix())) {
        return message +
               OCInspectionsBundle.message("intention.suffix.called.from.global.scope");
      }
      else if (lastElement.equals("$cur_function")) {
        return message;
      }
      // Any other last value, such as a number or an unknown string, returns null and the problem
      // is dropped.
      return null;
    };
  }

  /**
   * Reports a leak only when both first positions are PSI and position 1 sits in a declarator,
   * whose name is put into the message; otherwise returns null.
   */
  private static Function<Object[], String> memoryLeakMessage() {
    return (elements) -> {
      if (elements[0] instanceof PsiElement && elements[1] instanceof PsiElement) {
        PsiElement parent = ((PsiElement)elements[1]).getParent();
        if (parent instanceof OCDeclarator) {
          OCDeclarator caller = (OCDeclarator)parent;
          return OCInspectionsBundle.message("inspection.message.memory.leak", caller.getName());
        }
        return null;
      }
      return null;
    };
  }

  /**
   * Formats the parameter's constant value. A number needs a resolved symbol and is rendered in
   * the symbol's type; a string literal element uses its text with macros; every other case
   * returns null.
   */
  private static Function<Object[], String> constantParameterMessage() {
    return (elements) -> {
      if (!(elements[0] instanceof PsiElement)) return null;
      PsiElement parent = ((PsiElement)elements[0]).getParent();
      OCSymbol symbol = parent instanceof OCDeclarator ? ((OCDeclarator)parent).getSymbol() : null;
      Object constant = elements[1];
      OCResolveContext context = OCResolveContext.forPsi(parent);

      String constantValue;
      if (constant instanceof Number && symbol != null) {
        constantValue = OCDFAUtils.getTypeConstant(symbol.getResolvedType(context), (Number)constant, context, parent.getContainingFile());
      }
      else if (constant instanceof PsiElement &&
               ((PsiElement)constant).getNode().getElementType() == OCLexerTokenTypes.STRING_LITERAL) {
        constantValue = OCElementUtil.getTextWithMacros((PsiElement)constant);
      }
      else {
        return null;
      }
      // Because numbers require a symbol, the "Parameter" fallback is only reached for
      // string-literal constants.
      return (symbol != null ? symbol.getNameWithKindUppercase(context) : "Parameter") + " always equals to " + constantValue;
    };
  }

  /**
   * Only numeric results are reported. For a function symbol the number is rendered through the
   * resolved return type; otherwise the raw number is printed after the symbol name or "Function".
   */
  private static Function<Object[], String> constantFunctionResultMessage() {
    return (elements) -> {
      if (!(elements[0] instanceof PsiElement)) return null;
      PsiElement parent = ((PsiElement)elements[0]).getParent();
      OCSymbol symbol = parent instanceof OCDeclarator ? ((OCDeclarator)parent).getSymbol() : null;
      Object constant = elements[1];
      if (!(constant instanceof Number)) return null;
      OCResolveContext context = OCResolveContext.forPsi(parent);
      if (symbol instanceof OCFunctionSymbol) {
        constant =
          OCDFAUtils.getTypeConstant(((OCFunctionSymbol)symbol).getType().getReturnType().resolve(context), (Number)constant, context,
                                     parent.getContainingFile());
      }
      return (symbol != null ? symbol.getNameWithKindUppercase(context) : "Function") + " always returns " + constant;
    };
  }

  /**
   * A one-element tuple gets the generic text; otherwise position 1 must be a number, e.g. 10
   * gives "Index may have a value of '10' which is out of bounds", and anything else drops the
   * problem.
   */
  private static Function<Object[], String> arrayIndexOutOfBoundsMessage() {
    return (elements) -> {
      if (elements.length == 1) return "Index may be out of bounds";
      Object constant = elements[1];
      if (!(constant instanceof Number)) return null;
      return "Index may have a value of '" + constant + "' which is out of bounds";
    };
  }

  /**
   * Excludes elements whose declarator symbol is the main function, so main's return value is
   * never reported as constant.
   */
  private static Predicate<PsiElement> excludeConstFunctionResult() {
    return (e) -> {
      PsiElement parent = e.getParent();
      OCSymbol symbol = parent instanceof OCDeclarator ? ((OCDeclarator)parent).getSymbol() : null;
      return symbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)symbol).isMainFunction();
    };
  }

  /**
   * Decides, in order, whether an unused-value or unused-variable report is suppressed. Earlier
   * rules win, so an implicit read is kept only if none of the rules before it already excluded
   * the element.
   */
  private static Predicate<PsiElement> excludeUnusedElement(Set<Object> implicitReads) {
    return (element) -> {
      if (OCElementUtil.getElementType(element) == OCTokenTypes.COLON) return true; // case mark in switch statement
      // When unused initializers are switched off in the profile entry or in the shared flag, a
      // declarator itself, or anything inside one of its initializers, is excluded.
      InspectionProfileImpl profile = InspectionProfileManager.getInstance(element.getProject()).getCurrentProfile();
      OCInspections.UnusedValue profileEntry = (OCInspections.UnusedValue)profile.getUnwrappedTool("UnusedValue", element);
      if (profileEntry != null && (!profileEntry.showUnusedInitializers || !OCInspections.UnusedValue.sharedShowUnusedInitializers)) {
        OCDeclarator declarator = PsiTreeUtil.getParentOfType(element, OCDeclarator.class, false);
        if (element == declarator || declarator != null && ContainerUtil
          .exists(declarator.getInitializers(), (i) -> PsiTreeUtil.isAncestor(i, element, false))) {
          return true;
        }
      }
      // Parameters of blocks, lambdas and WinMain are excluded. A declarator between the parameter
      // list and the callable is skipped to reach the callable.
      OCParameterList parameterList = PsiTreeUtil.getParentOfType(element, OCParameterList.class);
      PsiElement callable = parameterList != null ? parameterList.getParent() : null;
      if (callable instanceof OCDeclarator) callable = callable.getParent();
      OCSymbol callableSymbol = callable instanceof OCCallable ? ((OCCallable)callable).getSymbol() : null;
      if (callableSymbol != null) {
        if (callableSymbol.getKind() == OCSymbolKind.BLOCK || callableSymbol.getKind() == OCSymbolKind.LAMBDA) {
          return true;
        }
        if (callableSymbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)callableSymbol).isWinMainFunction()) {
          return true; // do not complain on unused params of WinMain
        }
      }

      // The symbol comes from the element as a declarator, from its declarator parent, or from a
      // constructor field initializer's resolved reference; any other element is kept.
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
      else return false;

      // A symbol marked unused is always excluded; implicit reads and structured binding elements
      // are then always kept.
      if (symbol != null && symbol.isUnused()) return true;
      if (implicitReads.contains(element)) {
        return false;
      }
      if (OCDFAUtils.getBindingDeclaration(element) instanceof OCStructuredBindingDeclaration) {
        return false;
      }

      // For struct-typed declarators the report is excluded when the struct is marked unused, or
      // when a local variable or field has a struct with a non-trivial destructor. Local variables
      // of template parameter type are also excluded.
      if (symbol instanceof OCDeclaratorSymbol) {
        boolean isLocalVariable = symbol.getKind() == OCSymbolKind.LOCAL_VARIABLE;
        boolean isStructField = symbol.getKind() == OCSymbolKind.STRUCT_FIELD;
        OCResolveContext context = OCResolveContext.forPsi(element);
        OCType declaratorType = symbol.getType().resolve(context);
        if (declaratorType instanceof OCStructType) {
          OCStructSymbol structSymbol = ((OCStructType)declaratorType).getSymbol();
          return structSymbol.isUnused() ||
                 (isLocalVariable || isStructField) && !structSymbol.hasTrivialDestructor(context);
        }
        return isLocalVariable && (declaratorType instanceof OCTypeParameterType);
      }
      return false;
    };
  }

  /**
   * Returns true, excluding the call, unless the element's grandparent is a function definition.
   */
  private static Predicate<PsiElement> excludeUnreachableFunctionCalls() {
    return (element) -> {
      return !(element.getParent().getParent() instanceof OCFunctionDefinition);
    };
  }

  /**
   * Condition true keeps the range. Only a single-element range whose element is a colon token is
   * dropped; longer ranges are kept even when they start with a colon.
   */
  @NotNull
  private static Condition<OCElementsRange> excludeUnreachableCode() {
    Condition<OCElementsRange> condition = (range) ->
      range.getFirstElement() != range.getLastElement() || OCElementUtil.getElementType(range.getFirstElement()) != OCLexerTokenTypes.COLON;

    return condition;
  }

  /**
   * Keeps a range unless the loop at or around its first element contains a co_await expression,
   * co_yield statement or co_return statement.
   */
  @NotNull
  private static Condition<OCElementsRange> excludeEndlessLoops() {
    Condition<OCElementsRange> condition = (range) -> {
      OCLoopStatement loop = PsiTreeUtil.getParentOfType(range.getFirstElement(), OCLoopStatement.class, false);
      return PsiTreeUtil.findChildOfAnyType(loop, OCCppCoawaitExpression.class, OCCoyieldStatement.class,
                                            OCCppCoreturnStatementImpl.class) == null;
    };

    return condition;
  }

  /**
   * Chooses the inspection class per tuple. A non-PSI position 0 would give null, but
   * registerWarnings skips such tuples before asking.
   */
  private static Function<Object[], Class<? extends OCInspection>> unusedInspectionClass() {
    return (elements) -> {
      if (!(elements[0] instanceof PsiElement)) return null;
      PsiElement parent = ((PsiElement)elements[0]).getParent();
      OCSymbol symbol = parent instanceof OCDeclarator ? ((OCDeclarator)parent).getSymbol() : null;
      if (symbol != null && symbol.getKind() == OCSymbolKind.PARAMETER) {
        return OCInspections.UnusedParameter.class;
      }
      return OCInspections.UnusedLocalVariable.class;
    };
  }

  /**
   * Converts each DFATuple into an array with one slot per attribute and passes the pair of array
   * and original tuple to the consumer.
   */
  private static void processTuples(final List<DFATuple> tuples, Consumer<Pair<Object[], DFATuple>> consumer,
                                    @NotNull Project project) {
    for (DFATuple tuple : tuples) {
      List<Attribute> attributes = tuple.getAttributes();
      int prefixLen = attributes.size();
      Object[] result = new Object[prefixLen];
      for (int i = 0; i < prefixLen; i++) {
        Attribute attr = attributes.get(i);

        // A null attribute leaves its slot null, which makes the whole tuple be skipped below.
        if (attr == null) continue;
        if (attr.getLocation() != null) {
          // Located attributes become the PSI element at that location; an unresolved location
          // also leaves the slot null.
          result[i] = ClangQuickFixFactoryKt.locatePsiElementPair(attr.getLocation(), project).component1();
        }
        else {
          // Keys are tried as int, then as double, then kept as strings: "42" becomes Integer 42,
          // "2.5" becomes Double 2.5 and "$cur_function" stays a String.
          try {
            result[i] = Integer.parseInt(attr.getKey());
          }
          catch (NumberFormatException ex) {
            try {
              result[i] = Double.parseDouble(attr.getKey());
            }
            catch (NumberFormatException ex1) {
              result[i] = attr.getKey();
            }
          }
        }
      }

      // Tuples with any null slot are skipped, so consumers can rely on every position being
      // non-null.
      if (ContainerUtil.and(result, Objects::nonNull)) consumer.consume(Pair.create(result, tuple));
    }
  }

  /**
   * Reads raw tuples from a JSON file shaped as an object with params.tuples, each entry holding
   * relation and function strings and an attributes string array. A missing key makes the chained
   * call fail with a NullPointerException, and malformed JSON fails in the parser.
   */
  @SuppressWarnings("all")
  @NotNull
  public static List<DFARawTuple> readTuplesFromJson(final String inputPath) throws IOException {
    String json = FileUtil.loadFile(new File(inputPath));
    JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
    obj = obj.get("params").getAsJsonObject();
    JsonArray tuplesObj = obj.get("tuples").getAsJsonArray();
    List list = ContainerUtil.map(tuplesObj, element -> {
       JsonObject object = element.getAsJsonObject();
       String relation = object.get("relation").getAsString();
       String function = object.get("function").getAsString();
       List<String> attributes = ContainerUtil.map(object.get("attributes").getAsJsonArray(), attribute -> attribute.getAsString());
       return new DFARawTuple(relation, function, attributes);
      }
    );
    return list;
  }

  /**
   * Dev-mode fix that starts reverse debugging from a warning; it keeps the warning's anchor
   * element to decide which function attribute encloses it.
   */
  private static class ReverseDebugFix extends RMLReverseDebugFromWarning {
    private final PsiElement myElement;

    private ReverseDebugFix(@NotNull DFATuple tuple, PsiElement element) {
      super(tuple);
      myElement = element;
    }

    @Override
    public boolean isContainingFunction(@NotNull Attribute function) {
      Location location = function.getLocation();
      // A global-function attribute counts as containing the anchor when the anchor is outside
      // every function definition.
      if (SummaryEvaluatorKt.isGlobalFunction(function) && PsiTreeUtil.getParentOfType(myElement, OCFunctionDefinition.class) == null) {
        return true;
      }
      // Otherwise the attribute's location is resolved and matches when its function definition is
      // the anchor or an ancestor of it; with no location and no global match the answer is false.
      if (location != null) {
        PsiElement psiElement = ClangQuickFixFactoryKt.locatePsiElementPair(location, myElement.getProject()).component1();
        PsiElement functionPsi = PsiTreeUtil.getParentOfType(psiElement, OCFunctionDefinition.class);
        return functionPsi != null && PsiTreeUtil.isAncestor(functionPsi, myElement, false);
      }
      return false;
    }
  }
}
