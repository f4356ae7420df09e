/*
 * Resolves C/C++ references by asking the clangd language service for the definition at the
 * reference's offset, mapping each returned location back to a PSI element and symbol, and falling
 * back to a second resolver when that yields nothing. findCombined decides how the two resolvers
 * run: on the event dispatch thread without write access, when the service has no parse answers
 * for the file yet, both run on pooled threads under one progress indicator that is cancelled
 * afterwards; otherwise clang is tried first and the second resolver only on null. The clang path
 * goes through canResolveViaClang, tryFindSymbolsViaClang (optional temporary document open,
 * gotoDefinition, wait), toResolved and finally symbol filtering or chooseBestSymbol. Two project
 * keys control opening and closing files for resolve, and in unit test mode answers are cached per
 * file and offset until PSI changes.
 */
package com.jetbrains.cidr.lang.daemon.clang;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.ControlFlowException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangSym;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdClientsListener;
import com.jetbrains.cidr.lang.daemon.clang.clangd.SimpleOpenRequestId;
import com.jetbrains.cidr.lang.daemon.clang.clangd.SourceLocation;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangLocalWorkspace;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangParseResponse;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.LocalWorkspaceFile;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCReferenceElement;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.psi.impl.OCReferenceElementImpl;
import com.jetbrains.cidr.lang.resolve.OCArgumentsList;
import com.jetbrains.cidr.lang.resolve.references.OCOperatorReference;
import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol;
import com.jetbrains.cidr.lang.types.OCStructType;
import com.jetbrains.cidr.lang.util.OCElementUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClangResolveUtils {
  /**
   * Key indicates if clangd can open file for resolve
   */
  public static final Key<Object> CLANG_CAN_OPEN_FILE = Key.create("ClangCanOpenFileOnResolve");

  /**
   * Consulted only when this code opened the file itself for a resolve; if the project carries
   * this key, the file is left open in the language service instead of being closed once the
   * answer arrives.
   */
  public static final Key<Object> CLANG_DONT_CLOSE_FILE = Key.create("ClangDontCloseFileIfOpenedForResolve");

  /**
   * In unit test mode a clangd answer is awaited at most 30 seconds; otherwise the wait has no
   * practical limit.
   */
  private static final long CLANG_RESPONSE_TIMEOUT_MS =
    ApplicationManager.getApplication().isUnitTestMode() ? 30_000 : Long.MAX_VALUE;

  @NotNull
  private static final Logger LOG = Logger.getInstance(ClangResolveUtils.class.getName());

  /**
   * Per-file map from absolute reference offset to resolved entries, filled only in unit test
   * mode.
   */
  private static final Key<CachedValue<Map<Integer, List<Resolved>>>> TEST_CLANG_RESOLVE_CACHE = Key.create("TEST_CLANG_RESOLVE_CACHE");

  @Nullable
  public static List<OCSymbol> findTargetSymbolsViaClang(@NotNull PsiReference ref) {
    // Null means clang resolve was not allowed or failed; an empty list means clangd answered with
    // nothing, which gives an empty list here rather than null.
    List<Resolved> clangSymbols = findSymbolsViaClang(ref);
    return clangSymbols != null
           ? toSymbolStream(clangSymbols).filter(getSymbolsFilter(ref)).collect(Collectors.toList())
           : null;
  }

  @Nullable
  public static OCSymbol findTargetSymbolViaClang(@NotNull PsiReference ref) {
    List<Resolved> clangSymbols = findSymbolsViaClang(ref);
    return clangSymbols != null ? chooseBestSymbol(clangSymbols, ref) : null;
  }

  /**
   * Returns the clang result when it is non-null, otherwise the other resolver's result; the
   * parallel race is used only on the dispatch thread without write access, for resolvable
   * references whose file has no clang parse answers yet.
   */
  public static <T> T findCombined(@NotNull PsiReference ref,
                                   @NotNull Function<PsiReference, T> clangResolver,
                                   @NotNull Function<PsiReference, T> clionResolver) {
    if (ApplicationManager.getApplication().isDispatchThread()
        && !ApplicationManager.getApplication().isWriteAccessAllowed()
        && canResolveViaClang(ref)) {
      ClangLanguageService service = ClangLanguageServiceProvider.getLanguageService(ref.getElement().getProject());
      VirtualFile file = getRefFile(ref);
      if (file != null) {
        ClangParseResponse parsedFile = service.getParsedClangFile(file);
        // Without parse answers a clangd request could keep the dispatch thread waiting, so both
        // resolvers are raced and the wait ends with whichever finishes usefully.
        if (parsedFile == null || !ClangParseResponse.didAnswersCome(parsedFile)) {
          return findInParallel(ref, clangResolver, clionResolver);
        }
      }
    }
    T clangResult = clangResolver.apply(ref);
    if (clangResult != null) {
      return clangResult;
    }
    return clionResolver.apply(ref);
  }

  private static <T> T findInParallel(@NotNull PsiReference ref,
                                      @NotNull Function<PsiReference, T> clangResolver,
                                      @NotNull Function<PsiReference, T> clionResolver) {
    // The pooled tasks run inside read actions, which cannot start while this thread holds write
    // access, so waiting on them here would never end.
    assert !ApplicationManager.getApplication().isWriteAccessAllowed();
    // One indicator is shared by both tasks; cancelling it in the finally block makes the
    // still-running task fail its cancellation check and stop.
    ProgressIndicatorBase indicator = new ProgressIndicatorBase();
    try {
      if (LOG.isTraceEnabled()) {
        LOG.trace("Finding in parallel: " + ref.getCanonicalText());
      }
      CompletableFuture<T> clangResolvedFuture = offEDT(() -> clangResolver.apply(ref), indicator);
      CompletableFuture<T> clionResolveFuture = offEDT(() -> clionResolver.apply(ref), indicator);

      try {
        // The timeout shares units with CLANG_RESPONSE_TIMEOUT_MS, so this is milliseconds; a
        // timeout or clang failure here is deliberately swallowed.
        ClangUtils.waitForClangFuture(clangResolvedFuture, 15, "clionDefinition answer");
      }
      catch (ClangResponseTimeoutException | ExecutionException ex) {
        // give the clang answer a short head start, then wait for whichever comes first
      }
      try {
        // anyOf completes as soon as either future completes, normally or exceptionally, so a
        // clang failure can end this wait early.
        ClangUtils.waitForClangFuture(CompletableFuture.anyOf(clangResolvedFuture, clionResolveFuture),
                                      Long.MAX_VALUE,
                                      "clionDefinition or clion resolve");
      }
      catch (ExecutionException ex) {
        // nothing to do, one of the futures will resolve nonetheless
      }
      // Clang wins even if the other resolver finished first, provided it completed normally with
      // a non-null value; a failed or unfinished clang future yields null and falls through.
      T clangResult = ClangUtils.getIfCompletedNormally(clangResolvedFuture);
      if (clangResult != null) {
        if (LOG.isTraceEnabled()) {
          LOG.trace("Parellel: resolved via clangd: " + clangResult);
        }
        return clangResult;
      }
      try {
        if (LOG.isTraceEnabled()) {
          LOG.trace("Parellel: resolving via CLion...");
        }
        // Blocks until the other resolver finishes; its failure is traced and turned into null.
        return ClangUtils.waitForClangFuture(clionResolveFuture, Long.MAX_VALUE, "clion resolve");
      }
      catch (ExecutionException e) {
        if (LOG.isTraceEnabled()) {
          LOG.trace(e);
        }
        return null;
      }
    }
    finally {
      indicator.cancel();
    }
  }

  @Nullable
  private static List<Resolved> findSymbolsViaClang(@NotNull PsiReference ref) {
    // Any caught failure below is logged and turned into null, so callers fall back to the other
    // resolver.
    if (!canResolveViaClang(ref)) return null;
    try {
      return tryFindSymbolsViaClang(ref);
    }
    catch (ClangResponseTimeoutException ex) {
      LOG.warn(toMessageWithRef(ex, ref));
    }
    catch (ExecutionException ex) {
      ClangUtils.logServerException(LOG, toMessageWithRef(ex, ref), ex);
    }
    catch (RuntimeException ex) {
      // Control-flow exceptions such as cancellation must propagate unlogged.
      if (ex instanceof ControlFlowException) throw ex;
      LOG.error(toMessageWithRef(ex, ref), ex);
    }
    return null;
  }

  /**
   * Ordinary references drop null symbols and C++ operator functions; operator references keep
   * only operator functions, which also excludes null through instanceof; any other reference kind
   * accepts everything, null included.
   */
  private static Predicate<OCSymbol> getSymbolsFilter(@NotNull PsiReference ref) {
    if (ref instanceof OCReferenceElement) {
      return sym -> sym != null && !(sym instanceof OCFunctionSymbol && ((OCFunctionSymbol)sym).isCppOperator());
    }
    if (ref instanceof OCOperatorReference) {
      return sym -> sym instanceof OCFunctionSymbol && ((OCFunctionSymbol)sym).isCppOperator();
    }
    return sym -> true;
  }

  /**
   * Example: clangd points a call like Foo(1) at the struct declaration, so the first symbol is a
   * struct and constructor overload resolution picks the matching constructor; an Objective-C
   * forward declaration is replaced by its class definition when one is found.
   */
  @Nullable
  private static OCSymbol chooseBestSymbol(@NotNull List<Resolved> clangSymbols, @NotNull PsiReference ref) {
    if (ref instanceof OCReferenceElement) {
      Optional<OCSymbol> firstSymOrNone = toSymbolStream(clangSymbols).filter(getSymbolsFilter(ref)).findFirst();
      if (firstSymOrNone.isPresent()) {
        OCSymbol firstSymbol = firstSymOrNone.get();
        if (firstSymbol instanceof OCStructSymbol) {
          OCSymbol ctor = runClionOverloadResolutionForStruct((OCReferenceElement)ref, (OCStructSymbol)firstSymbol);
          if (ctor != null) {
            return ctor;
          }
        }
        else if (firstSymbol instanceof OCInterfaceSymbol) {
          OCInterfaceSymbol interfaceSymbol = (OCInterfaceSymbol)firstSymbol;
          if (interfaceSymbol.isPredeclaration()) {
            OCClassSymbol definitionSymbolSymbol =
              interfaceSymbol.getDefinitionSymbol(((OCReferenceElement)ref).getProject());
            if (definitionSymbolSymbol != null) {
              return definitionSymbolSymbol;
            }
          }
        }
        return firstSymbol;
      }
    }
    else if (ref instanceof OCOperatorReference) {
      Optional<OCSymbol> firstOperatorOrNone = toSymbolStream(clangSymbols).filter(getSymbolsFilter(ref)).findFirst();
      if (firstOperatorOrNone.isPresent()) {
        return firstOperatorOrNone.get();
      }
    }
    // Reached when the filtered stream is empty or the reference is of another kind; takes the
    // first non-null symbol of any sort, for example an operator symbol for an ordinary reference.
    return toSymbolStream(clangSymbols).filter(sym -> sym != null).findFirst().orElse(null);
  }

  @NotNull
  private static Stream<OCSymbol> toSymbolStream(@NotNull List<Resolved> clangSymbols) {
    // Entries whose element is null or not a declarator are dropped here; getSymbol may still give
    // null, which is why the filters check for it.
    Stream<OCSymbol> stream =
      clangSymbols.stream().filter(resolved -> resolved.element instanceof OCSymbolDeclarator)
        .map(resolved -> ((OCSymbolDeclarator)resolved.element).getSymbol());
    return stream;
  }

  public static void assertClangResolvesSameSymbol(@NotNull Project project,
                                                   @Nullable OCSymbol clangSymbol,
                                                   @NotNull Supplier<OCSymbol> clionResolver) {
  }

  public static void assertClangResolvesSameElement(@Nullable PsiElement clangElement,
                                                    @NotNull Supplier<PsiElement> clionResolver) {
  }

  /**
   * Also checked by findCombined before choosing the parallel race, so both paths share these
   * preconditions.
   */
  private static boolean canResolveViaClang(@NotNull PsiReference ref) {
    Project project = ref.getElement().getProject();
    if (PlatformUtils.isAppCode()) {
      return false;
    }
    if (!ClangUtils.isClangdOn(project)) {
      return false;
    }
    if (!ClangUtils.isNavigationViaClangd(project)) {
      return false;
    }
    if (ApplicationManager.getApplication().isWriteAccessAllowed()) {
      return false;
    }
    if (OCElementUtil.isPartOfMacroSubstitution(ref.getElement())) {
      return false;
    }
    return true;
  }

  @Nullable
  private static List<Resolved> tryFindSymbolsViaClang(@NotNull PsiReference ref)
    throws ExecutionException {
    PsiElement refElement = ref.getElement();
    PsiFile file = refElement.getContainingFile();
    if (file == null) {
      return null;
    }
    VirtualFile virtualFile = getRefFile(ref);
    if (virtualFile == null) {
      return null;
    }
    String requestFileUrl = virtualFile.getUrl();
    Project project = ref.getElement().getProject();
    // Absolute file offset, used for the request and as the cache key: an element starting at 120
    // whose reference range starts at 4 gives 124.
    int offset = ref.getRangeInElement().getStartOffset() + refElement.getTextOffset();
    Map<Integer, List<Resolved>> cache = null;
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      CachedValuesManager manager = CachedValuesManager.getManager(project);
      // The map is discarded on any PSI modification, so answers for shifted offsets are never
      // served after an edit; it is concurrent since lookups can run on pooled threads.
      CachedValueProvider<Map<Integer, List<Resolved>>> provider = () -> {
        return new CachedValueProvider.Result<>(new ConcurrentHashMap<>(), PsiModificationTracker.MODIFICATION_COUNT);
      };
      cache = manager.getCachedValue(file, TEST_CLANG_RESOLVE_CACHE, provider, false);
      // containsKey is used so a cached empty list also counts as an answer and is not requested
      // again.
      if (cache.containsKey(offset)) {
        return cache.get(offset);
      }
    }
    ClangLanguageService service = ClangLanguageServiceProvider.getLanguageService(refElement.getProject());
    boolean wasOpened = false;
    // The file is opened only when the project carries CLANG_CAN_OPEN_FILE and the workspace does
    // not already report it opened; wasOpened records that this call owns the open, so only this
    // call closes it.
    if (CLANG_CAN_OPEN_FILE.get(refElement.getProject()) != null) {
      ClangLocalWorkspace workspace = service.getLocalWorkspace();
      if (workspace != null && !workspace.apply(virtualFile.getUrl(), LocalWorkspaceFile::isOpened)) {
        service.notifyDocumentOpened(virtualFile, new SimpleOpenRequestId("Opened [" + virtualFile.getPath() + "]"));
        wasOpened = true;
      }
    }
    CompletableFuture<List<ClangSym>> responseFuture = service.gotoDefinition(virtualFile, offset);
    // A timeout surfaces as ClangResponseTimeoutException, which findSymbolsViaClang logs as a
    // warning.
    List<ClangSym> clangSyms = ClangUtils.waitForClangFuture(responseFuture,
                                                             CLANG_RESPONSE_TIMEOUT_MS,
                                                             "clionDefinition answer");
    if (wasOpened && CLANG_DONT_CLOSE_FILE.get(project) == null) {
      // The close uses the same request id text as the open so the two notifications pair up.
      service.notifyDocumentClosed(virtualFile, new SimpleOpenRequestId("Opened [" + virtualFile.getPath() + "]"));
    }
    List<Resolved> result;
    // A null or empty answer counts as a failure for the statistics event and is cached as an
    // empty list.
    if (ContainerUtil.isEmpty(clangSyms)) {
      fireFailure(file.getProject(), ref);
      result = Collections.emptyList();
    } else {
      fireSuccess(file.getProject(), ref);
      // Macro symbols are removed by isTrusted before any location is mapped to PSI.
      result = clangSyms.stream().filter(ClangResolveUtils::isTrusted)
        .map(sym -> toResolved(project, sym, requestFileUrl)).collect(Collectors.toList());
    }
    if (cache != null) {
      cache.put(offset, result);
    }
    return result;
  }

  @Nullable
  private static VirtualFile getRefFile(@NotNull PsiReference ref) {
    PsiElement refElement = ref.getElement();
    PsiFile file = refElement.getContainingFile();
    if (file == null) {
      return null;
    }
    // Goes through the view provider, so the file backing the PSI is returned.
    return file.getViewProvider().getVirtualFile();
  }

  private static boolean isTrusted(@NotNull ClangSym sym) {
    return !sym.isMacro;
  }

  @NotNull
  private static Resolved toResolved(@NotNull Project project,
                                     @NotNull ClangSym sym,
                                     @NotNull String requestFileUrl) {
    // Unmappable locations (no virtual file, document or PSI file) still produce an entry, with a
    // null element that toSymbolStream later skips.
    SourceLocation sourceLocation = sym.location;
    VirtualFile targetVirtualFile = VirtualFileManager.getInstance().findFileByUrl(sourceLocation.url);
    if (targetVirtualFile == null) {
      return new Resolved(sym, null);
    }
    Document document = FileDocumentManager.getInstance().getDocument(targetVirtualFile);
    if (document == null) {
      return new Resolved(sym, null);
    }
    PsiFile targetPsiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (targetPsiFile == null) {
      return new Resolved(sym, null);
    }
    if (sourceLocation.position.getLine() >= document.getLineCount()) {
      StringBuilder message = new StringBuilder().append("Requested line ").append(sourceLocation.position.getLine())
        .append(" of ").append(document.getLineCount()).append(" in ").append(targetVirtualFile.getUrl())
        .append(" when looking for resolved ").append(sym);
      message.append("; ");
      message.append("request file was ").append(requestFileUrl);
      throw new IndexOutOfBoundsException(message.toString());
    }
    int offset = sourceLocation.position.getOffset(document);
    return new Resolved(sym, findAppropriateElement(targetPsiFile, offset));
  }

  @Nullable
  public static PsiElement findAppropriateElement(@NotNull PsiFile file, int offset) {
    // findElementAt gives the leaf at the offset; only the leaf itself and its direct parent are
    // checked for being a declarator, otherwise the leaf is returned and later ignored by
    // toSymbolStream.
    PsiElement clangElement = file.findElementAt(offset);
    if (clangElement == null) {
      return null;
    }
    if (clangElement instanceof OCSymbolDeclarator) {
      return clangElement;
    }
    else if (clangElement.getParent() instanceof OCSymbolDeclarator) {
      return clangElement.getParent();
    }
    return clangElement;
  }

  @Nullable
  private static OCSymbol runClionOverloadResolutionForStruct(@NotNull OCReferenceElement referenceElement, @NotNull OCStructSymbol clangSymbol) {
    OCStructType type = new OCStructType(clangSymbol);
    // Enums have no constructors, so the struct symbol itself is kept.
    if (type.isEnum() || type.isEnumClass()) {
      return null;
    }
    OCResolveContext context = OCResolveContext.forPsi(referenceElement);
    Ref<List<OCExpression>> argsRef = Ref.create();
    Ref<OCArgumentsList<OCExpression>> argumentsRef = Ref.create();
    // Without an argument list found from the surrounding context there is nothing to match
    // overloads against, so null lets chooseBestSymbol keep the struct.
    if (!OCReferenceElementImpl.findArgumentsFromContext(referenceElement, context, argsRef, argumentsRef)) {
      return null;
    }
    return OCReferenceElementImpl.resolveToConstructors(referenceElement, Collections.singleton(clangSymbol), type, argumentsRef.get(),
                                                       context);
  }

  private static void fireSuccess(@NotNull Project project, @NotNull PsiReference ref) {
    // Statistics are published synchronously on the project bus, and only while this registry flag
    // is on.
    if (Registry.is("clion.clang.clangd.collect.resolve.stats")) {
      project.getMessageBus().syncPublisher(ClangdClientsListener.TOPIC).onResolveViaClangd(ref);
    }
  }

  private static void fireFailure(@NotNull Project project, @NotNull PsiReference ref) {
    if (Registry.is("clion.clang.clangd.collect.resolve.stats")) {
      project.getMessageBus().syncPublisher(ClangdClientsListener.TOPIC).onResolveViaClangdFailed(ref);
    }
  }

  @NotNull
  private static String toMessageWithRef(@NotNull Throwable original, @NotNull PsiReference ref) {
    // Any failure while building context, such as a missing containing file, falls back to the
    // bare original message so logging itself never throws.
    try {
      PsiElement element = ref.getElement();
      PsiFile file = element.getContainingFile();
      return "When resolving " + OCElementUtil.getElementDebugName(element)
             + " at "
             + file.getName() + ":" + (element.getTextOffset() + ref.getRangeInElement().getStartOffset())
             + " happened [" + original.getMessage() + "]";
    }
    catch (Throwable thr) {
      String originalMessage = original.getMessage();
      return originalMessage;
    }
  }

  /**
   * Pairs a clangd symbol with the PSI element found at its location; the element is null when the
   * location could not be mapped.
   */
  public static class Resolved {
    @NotNull
    final ClangSym sym;

    @Nullable
    final PsiElement element;

    private Resolved(@NotNull ClangSym sym, @Nullable PsiElement element) {
      this.sym = sym;
      this.element = element;
    }

    @Override
    public String toString() {
      return "Resolved[" + sym.name + ", " + (element != null ? element.getTextOffset() : "<invalid>") + "]";
    }
  }

  /**
   * Runs the task on a pooled thread inside a read action under the given indicator; every
   * outcome, cancellation included, completes the returned future, so waiters are never left
   * hanging.
   */
  @NotNull
  private static <T> CompletableFuture<T> offEDT(@NotNull Supplier<T> task,
                                                 @NotNull ProgressIndicator indicator) {
    CompletableFuture<T> result = new CompletableFuture<>();
    ApplicationManager.getApplication().executeOnPooledThread(
      () -> ProgressManager.getInstance()
        .executeProcessUnderProgress(
          () -> ReadAction.run(() -> {
            try {
              // A task that starts after the indicator was cancelled fails at once and completes
              // the future exceptionally without running.
              ProgressManager.checkCanceled();
              result.complete(task.get());
            }
            catch (Throwable thr) {
              result.completeExceptionally(thr);
            }
          }),
          indicator));
    return result;
  }
}
