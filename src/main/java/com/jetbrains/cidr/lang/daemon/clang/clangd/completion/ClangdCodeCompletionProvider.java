/*
 * Supplies C/C++ code completion from the clangd language service to the IDE completion engine.
 * addCompletions resolves the file, mapping code fragments into their parent file, then picks the
 * caret and prefix, builds a custom sorter and sends one request to the service. The reply is
 * awaited and consumed on a pooled thread under the completion's progress indicator, while extra
 * contributors run on the calling thread. Each returned item carries a packed label that
 * decodeCompletion unpacks into kind, flags, text edits and possibly a live template. lookup and
 * createClangdItem then turn the item into lookup elements with icons and insert handlers, and
 * consume keeps re-requesting while the server marks the list incomplete.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.completion;

import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionLocation;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProgressIndicator;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionService;
import com.intellij.codeInsight.completion.CompletionSorter;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.StatisticsWeigher;
import com.intellij.codeInsight.completion.impl.CompletionSorterImpl;
import com.intellij.codeInsight.completion.impl.LiftShorterItemsClassifier;
import com.intellij.codeInsight.completion.impl.LiveTemplateWeigher;
import com.intellij.codeInsight.completion.impl.RealPrefixMatchingWeigher;
import com.intellij.codeInsight.completion.ml.MLWeigherUtil;
import com.intellij.codeInsight.lookup.Classifier;
import com.intellij.codeInsight.lookup.ClassifierFactory;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import com.intellij.codeInsight.lookup.WeighingContext;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.LiveTemplateLookupElementImpl;
import com.intellij.codeInsight.template.impl.TextExpression;
import com.intellij.codeInsight.template.impl.Variable;
import com.intellij.codeInsight.template.postfix.templates.LanguagePostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplatesUtils;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixChangedBuiltinTemplate;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.ProgressWrapper;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.LineColumn;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IconUtil;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ProcessingContext;
import com.intellij.util.indexing.DumbModeAccessType;
import com.jetbrains.cidr.CidrLogService;
import com.jetbrains.cidr.lang.OCIcons;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.OCLanguageUtils;
import com.jetbrains.cidr.lang.daemon.ClangdBundle;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangResultFuture;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangFileFacade;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangLanguageServiceUtils;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter;
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettings;
import com.jetbrains.cidr.lang.editor.completion.ExternalCompletionProvider;
import com.jetbrains.cidr.lang.editor.completion.OCNameSuggestionContributor;
import com.jetbrains.cidr.lang.editor.completion.OCNonImportedReferenceCompletionContributor;
import com.jetbrains.cidr.lang.editor.completion.QualifiedSelectorCompletionContributor;
import com.jetbrains.cidr.lang.parser.OCExpressionCodeFragmentType;
import com.jetbrains.cidr.lang.parser.OCQualifiedIdCodeFragmentType;
import com.jetbrains.cidr.lang.parser.OCTypeCodeFragmentType;
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache;
import com.jetbrains.cidr.lang.psi.OCFragmentVirtualFile;
import com.jetbrains.cidr.lang.psi.impl.OCCodeFragmentImpl;
import com.jetbrains.cidr.lang.settings.OCCodeInsightSettings;
import com.jetbrains.cidr.lang.symbols.OCVisibility;
import com.jetbrains.cidr.lang.util.OCElementFactory;
import com.jetbrains.cidr.lang.workspace.OCCompilerSettings;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.cidr.util.CidrConcurrentUtilsKt;

import icons.CidrLangIcons;
import icons.CidrProjectModelIcons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;

import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionTriggerKind;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marked DumbAware, so the platform may call it while indexes are being built; the contributors it
 * runs itself are wrapped in ignoreDumbMode further down.
 */
public class ClangdCodeCompletionProvider implements ExternalCompletionProvider, DumbAware {
  /**
   * Group name given to every live template that decodeCompletion builds from a snippet
   * completion.
   */
  @NonNls
  private static final String CPP_GROUP = "C/C++";

  /**
   * Regex passed to String.split to cut a packed completion label into fields; the field order it
   * must produce is fixed by decodeCompletion.
   */
  @NonNls
  private static final String COMPLETION_SEPARATOR = "\\\\u2029";

  /**
   * Static, so it is shared by all instances and threads: it maps a base icon to its desaturated
   * variant, so greyed-out items reuse one computed icon. No code here removes entries.
   */
  private static final ConcurrentHashMap<Icon, Icon> myDesaturatedIconsCache = new ConcurrentHashMap<>();

  /**
   * Snippets count as keywords here, so both get the keyword branch in decodeCompletion and
   * createClangdItem and the keyword-only alphabetic weigher in the sorter.
   */
  private static boolean isKeyword(@NotNull CLionCompletionItem completion) {
    return completion.getKind() == CompletionItemKind.Keyword || completion.getKind() == CompletionItemKind.Snippet;
  }

  private static boolean isHeaderFile(@NotNull CLionCompletionItem completion) {
    return completion.getKind() == CompletionItemKind.File;
  }

  private static boolean isFolder(@NotNull CLionCompletionItem completion) {
    return completion.getKind() == CompletionItemKind.Folder;
  }

  /**
   * Directive status comes from the custom flag bits, not the LSP kind; decodeCompletion only
   * checks it for keyword-like items.
   */
  private static boolean isPPDirective(@NotNull CLionCompletionItem completion) {
    return CLionCompletionFlags.isDirective(completion.getCLionFlags());
  }

  /// Finds best icon for completion item
  @Nullable
  private static Icon iconFromCompletionKind(@NotNull CLionCompletionItem item, @NotNull OCVisibility visibility) {
    // The base icon comes from the LSP kind and is refined by the flag bits, then greyed for
    // unavailable or inaccessible items, and last, for types, fields and callables only, overlaid
    // with the visibility marker. Kinds not listed, and Text items without the macro flag, yield
    // null.
    final CompletionItemKind itemKind = item.getKind();
    final int clionFlags = item.getCLionFlags();
    // Set only for Struct/Class, Field and Function/Method/Constructor; every other kind returns
    // its base icon without a visibility overlay.
    boolean applyVisibility = false;
    Icon baseIcon = null;

    switch (itemKind) {
      case Enum:
        baseIcon = CidrLangIcons.CodeAssistantEnum;
        break;
      case File:
        baseIcon = CidrLangIcons.FileTypes.H;
        break;
      case Folder:
        // Folders flagged as frameworks get the framework icon; any other folder gets the plain
        // folder icon.
        baseIcon = CLionCompletionFlags.isFramework(clionFlags) ? CidrProjectModelIcons.Framework : PlatformIcons.FOLDER_ICON;
        break;
      case Struct:
      case Class:
        applyVisibility = true;
        // The class flag wins over the union flag; a Struct or Class item with neither flag is
        // shown with the struct icon.
        if (CLionCompletionFlags.isClass(clionFlags)) {
          baseIcon = CidrLangIcons.CodeAssistantClass;
        }
        else {
          if (CLionCompletionFlags.isUnion(clionFlags)) {
            baseIcon = CidrLangIcons.CodeAssistantUnion;
          }
          else {
            baseIcon = CidrLangIcons.CodeAssistantStruct;
          }
        }
        break;
      case Field:
        applyVisibility = true;
        baseIcon = (CidrLangIcons.CodeAssistantField);
        // Static and const overlays stack in that order, so a static const field gets the const
        // decoration applied on top of the static one.
        if (CLionCompletionFlags.isStatic(clionFlags)) {
          baseIcon = (OCIcons.getStaticIcon(baseIcon));
        }
        if (CLionCompletionFlags.isConstant(clionFlags)) {
          baseIcon = (OCIcons.getConstIcon(baseIcon));
        }
        break;
      case Function:
      case Method:
      case Constructor:
        applyVisibility = true;
        // The third argument is the negation of the virtual flag, so non-virtual callables pass
        // true there; const then wraps the result.
        baseIcon = (OCIcons
                      .getFunctionIcon(CLionCompletionFlags.isStatic(clionFlags), false, !CLionCompletionFlags.isVirtualMethod(clionFlags), null));
        baseIcon = CLionCompletionFlags.isConstant(clionFlags) ? (OCIcons.getConstIcon(baseIcon)) : baseIcon;
        break;
      case Variable:
        baseIcon = CLionCompletionFlags.isLocal(clionFlags) ?
                   CidrLangIcons.CodeAssistantLocal :
                   CidrLangIcons.CodeAssistantGlobal;
        if (CLionCompletionFlags.isConstant(clionFlags)) {
          baseIcon = OCIcons.getConstIcon(baseIcon);
        }
        break;
      case Module:
        baseIcon = (CidrLangIcons.CodeAssistantNamespace);
        break;
      case Reference:
      case Interface:
      case TypeParameter:
        baseIcon = (CidrLangIcons.CodeAssistantType);
        break;
      case Text:
        // Text items get an icon only when flagged as macros; otherwise baseIcon stays null and
        // the greying step below is skipped.
        if (CLionCompletionFlags.isMacro(clionFlags)) {
          baseIcon = (CidrLangIcons.CodeAssistantMacro);
        }
        break;
      case Value:
      case EnumMember:
        baseIcon = (CidrLangIcons.CodeAssistantEnumConst);
        break;
      case Property:
        baseIcon = (CidrLangIcons.CodeAssistantParameter);
        break;
    }

    // Greying needs a non-null base icon; either the not-available or the not-accessible flag
    // triggers it.
    if (baseIcon != null && (CLionCompletionFlags.isNotAvailable(clionFlags) || CLionCompletionFlags.isNotAccessible(clionFlags))) {

      // The cache is consulted first; on a miss the desaturated icon is computed once, stored
      // under the original icon and used.
      if (myDesaturatedIconsCache.containsKey(baseIcon)) {
        baseIcon = myDesaturatedIconsCache.get(baseIcon);
      }
      else {
        Icon desaturatedIcon = IconUtil.desaturate(baseIcon);
        myDesaturatedIconsCache.put(baseIcon, desaturatedIcon);
        baseIcon = desaturatedIcon;
      }
    }

    // Example: a private static field flagged not-accessible goes field icon, then static overlay,
    // then greyed, then private visibility overlay.
    return applyVisibility ? OCIcons.getVisibilityIcon(visibility, baseIcon) : baseIcon;
  }

  private static Range subtractFromRange(Range range, Position shift) {
    final Position start = range.getStart();
    final Position end = range.getEnd();
    start.setLine(start.getLine() - shift.getLine());
    if (start.getLine() == 0) start.setCharacter(start.getCharacter() - shift.getCharacter());
    end.setLine(end.getLine() - shift.getLine());
    if (end.getLine() == 0) end.setCharacter(end.getCharacter() - shift.getCharacter());
    range.setStart(start);
    range.setEnd(end);
    return range;
  }

  /**
   * Adds a shift the other way. The line-0 test runs before the line shift, so only positions on
   * the first line gain the character offset. Example: shift (3,8) turns (0,2) into (3,10) but
   * (1,2) into (4,2). Positions are changed in place.
   */
  private static Range addToRange(Range range, Position shift) {
    final Position start = range.getStart();
    final Position end = range.getEnd();
    if (start.getLine() == 0) start.setCharacter(start.getCharacter() + shift.getCharacter());
    start.setLine(start.getLine() + shift.getLine());
    if (end.getLine() == 0) end.setCharacter(end.getCharacter() + shift.getCharacter());
    end.setLine(end.getLine() + shift.getLine());
    range.setStart(start);
    range.setEnd(end);
    return range;
  }

  /**
   * The server packs every field into the label; this splits it and writes each field back onto
   * the item, so running it twice on one item would split an already decoded label. Returns a live
   * template only for snippet items whose flags ask for placeholders, otherwise null.
   */
  private static ClangdLiveTemplate decodeCompletion(@NotNull CLionCompletionItem completion, Position extraPositionOffset, Position fakeEditorOffset, @NotNull ClangUrlConverter urlConverter) {
    final String wholeCompletion = completion.getLabel();
    final String[] lines = wholeCompletion.split(COMPLETION_SEPARATOR);

    // Field layout: 0 label, 1 LSP kind number, 2 detail, 3 filter text, 4 sort text, 5 item
    // flags, 6 snippet flags, 7 source file, 8 offset in that file, 9 insert text, 10 to 13 the
    // main edit range. Fewer than 14 fields throws ArrayIndexOutOfBoundsException, and a
    // non-numeric number field throws NumberFormatException.
    final String signature = lines[0];

    completion.setLabel(signature);
    completion.setKind(CompletionItemKind.forValue(Integer.parseInt(lines[1])));
    completion.setDetail(lines[2]);
    completion.setFilterText(lines[3]);
    completion.setSortText(lines[4]);
    completion.setCLionFlags(Integer.parseInt(lines[5]));
    completion.setCLionSnippetFlags(Integer.parseInt(lines[6]));
    completion.setFromFile(lines[7]);

    // In WSL mode the source file path is converted with fromWslPath before the offset is stored.
    if (urlConverter.isWslMode()) {
      completion.setFromFile(urlConverter.fromWslPath(completion.getFromFile()));
    }

    // Parsed as unsigned, so a value above Integer.MAX_VALUE is stored as a negative int instead
    // of failing.
    completion.setFromFileOffset(Integer.parseUnsignedInt(lines[8]));
    String insertText = lines[9];
    final int rangeStartLine = Integer.parseInt(lines[10]);
    final int rangeStartChar = Integer.parseInt(lines[11]);
    final int rangeEndLine = Integer.parseInt(lines[12]);
    final int rangeEndChar = Integer.parseInt(lines[13]);

    final Range range = new Range(new Position(rangeStartLine, rangeStartChar), new Position(rangeEndLine, rangeEndChar));
    completion.setTextEdit(Either.forLeft(new TextEdit(range, insertText)));
    // Fields after index 13 come in groups of five (new text, start line, start char, end line,
    // end char), each becoming an additional edit. The index sits in a Ref so the lambda can read
    // its current value. Example: 19 fields give one group at 14 to 18; a trailing group with
    // fewer than five fields throws.
    Ref<Integer> nextReplacementIndex = new Ref<>(14);
    Supplier<Boolean> nextReplacement = () -> lines.length > nextReplacementIndex.get();
    while (nextReplacement.get()) {
      final int index = nextReplacementIndex.get();
      final int startLine = Integer.parseInt(lines[index + 1]);
      final int startChar = Integer.parseInt(lines[index + 2]);
      final int endLine = Integer.parseInt(lines[index + 3]);
      final int endChar = Integer.parseInt(lines[index + 4]);
      // The first additional edit is stored as a singleton list; each later one copies the current
      // list into a new ArrayList before appending, because the singleton cannot grow.
      if (completion.getAdditionalTextEdits() == null) {
        completion.setAdditionalTextEdits(
          Collections.singletonList(
            new TextEdit(new Range(new Position(startLine, startChar), new Position(endLine, endChar)), lines[index])));
      }
      else {
        final ArrayList<TextEdit> list = new ArrayList<>(completion.getAdditionalTextEdits());
        list.add(new TextEdit(new Range(new Position(startLine, startChar), new Position(endLine, endChar)), lines[index]));
        completion.setAdditionalTextEdits(list);
      }
      nextReplacementIndex.set(index + 5);
    }

    ClangdLiveTemplate snippet = null;

    if (isKeyword(completion)) {
      if (isPPDirective(completion)) {
        // Directive filter text gains a leading '#', so a typed prefix that includes the '#' can
        // match.
        completion.setFilterText("#" + completion.getFilterText());

      }
      if (completion.getKind() == CompletionItemKind.Snippet) {
        // Matches placeholders of the form ${N:text} and captures the text. Each match drives two
        // rewrites: insertText keeps one <caret> where the first placeholder was and drops the
        // rest, while snippetText turns every placeholder into the live-template variable $text$.
        Matcher snippetMatcher = Pattern.compile("\\$\\{[0-9]+:([^}]+)}").matcher(insertText);
        String snippetText = insertText;
        final List<Variable> variables = new ArrayList<>();
        int shift = 0, insertTextShift = 0;

        final boolean insertPlaceholders = CLionCompletionSnippetFlags.needInsertPlaceholders(completion.getCLionSnippetFlags());

        while (snippetMatcher.find()) {
          // Hyphens become underscores in the variable name.
          String matched = snippetMatcher.group(1).replaceAll("-", "_");

          // The first placeholder becomes the 7-character marker <caret>; insertTextShift tracks
          // how far later text has moved, because match offsets refer to the unchanged original.
          // Example: f(${1:a}, ${2:b}) becomes f(<caret>, ${2:b}) with shift +1; the second match,
          // at original 10 to 16, is then cut at 11 to 17, leaving f(<caret>, ) and shift -5.
          if (variables.isEmpty()) {
            insertText =
              insertText.substring(0, snippetMatcher.start()) + "<caret>" + insertText.substring(snippetMatcher.end());
            insertTextShift += 7 - (snippetMatcher.end() - snippetMatcher.start());
          }
          else {
            insertText = insertText.substring(0, snippetMatcher.start() + insertTextShift) +
                         insertText.substring(snippetMatcher.end() + insertTextShift);
            insertTextShift += (snippetMatcher.start() - snippetMatcher.end());
          }

          // Same offset bookkeeping for the template text, with shift growing by the length of
          // $name$ minus the placeholder length. Example: f(${1:a}, ${2:b}) becomes f($a$, ${2:b})
          // with shift -3, then f($a$, $b$).
          snippetText = snippetText.substring(0, snippetMatcher.start() + shift) +
                        "$" + matched + "$" +
                        snippetText.substring(snippetMatcher.end() + shift);
          shift += matched.length() + 2 - (snippetMatcher.end() - snippetMatcher.start());
          // Each variable uses its own name as default value and always stops at it.
          variables.add(new Variable(matched, null, new TextExpression(matched), true, false));
        }

        // The template is built only when the snippet flags ask for placeholders; otherwise
        // snippet stays null and lookup falls back to a plain snippet element.
        if (insertPlaceholders) {
          snippet = new ClangdLiveTemplate(completion.getFilterText(), snippetText, CPP_GROUP);

          // The description is the template text with every '$' removed, e.g. f($a$, $b$) is
          // described as f(a, b).
          String description = snippetText.replaceAll("\\$", "");

          snippet.setDescription(description);

          if (CLionCompletionSnippetFlags.dontCompleteName(completion.getCLionSnippetFlags())) {
            snippet.setDontCompleteName(true);
          }

          // Templates whose text does not end in ')' are marked for reformatting after expansion.
          if (!snippetText.endsWith(")")) {
            snippet.setToReformat(true);
          }

          // Variables are added in order until the first one whose preceding description text ends
          // in '{'. That variable's index becomes the end segment, and neither it nor any later
          // variable is added. indexOf finds the first occurrence of the name, so the text before
          // it is measured up to that occurrence.
          for (Variable variable : variables) {
            if (description.substring(0, description.indexOf(variable.getName())).trim().endsWith("{")) {
              snippet.setEndSegmentNumber(variables.indexOf(variable));
              break;
            }

            snippet.addVariable(variable.getName(), variable.getDefaultValueExpression(), variable.isAlwaysStopAt());
          }
        }
      }
      // Applies to every keyword or snippet: if the text holds a caret-marked argument list, every
      // comma, together with one following space, is removed anywhere in it. Example: f(<caret>, )
      // becomes f(<caret>).
      if (insertText.contains("(<caret>,")) {
        insertText = insertText.replaceAll(", |,", "");
      }
    }
    else if (isHeaderFile(completion)) {
      // Header filter text drops a closing quote or angle bracket, so insert text foo.h" filters
      // as foo.h.
      if (insertText.endsWith("\"") || insertText.endsWith(">")) {
        completion.setFilterText(insertText.substring(0, insertText.length() - 1));
      }
    }
    else if (isFolder(completion)) {
      // Folder filter text drops the trailing slash, so insert text sys/ filters as sys.
      if (insertText.endsWith("/")) {
        completion.setFilterText(insertText.substring(0, insertText.length() - 1));
      }
    }

    ((TextEdit)completion.getTextEdit().getLeft()).setNewText(insertText);

    // Fragment requests are sent in parent-file coordinates, with extraPositionOffset filled by
    // clangdCompletionFuture, so the range is first moved into fragment coordinates and then
    // shifted by fakeEditorOffset into the editor. Only the main edit is shifted; additional edits
    // keep the server's coordinates.
    if (extraPositionOffset.getLine() != 0 || extraPositionOffset.getCharacter() != 0) {
      ((TextEdit)completion.getTextEdit().getLeft())
        .setRange(subtractFromRange(((TextEdit)completion.getTextEdit().getLeft()).getRange(), extraPositionOffset));
    }

    if (fakeEditorOffset.getLine() != 0 || fakeEditorOffset.getCharacter() != 0) {
      ((TextEdit)completion.getTextEdit().getLeft())
        .setRange(addToRange(((TextEdit)completion.getTextEdit().getLeft()).getRange(), fakeEditorOffset));
    }

    return snippet;
  }

  @NotNull
  private static String getActionShortcut() {
    // Text of the first keyboard shortcut bound to the basic completion action, used in the
    // advertisement about hidden members.
    return KeymapUtil.getFirstKeyboardShortcutText(ActionManager.getInstance().getAction("CodeCompletion"));
  }

  /**
   * Weighers compare in the order added, and booleans sort false before true, so the exact-match
   * weighers return false for a match. The order is live-template weigher, exact match, exact
   * prefix, negated server score, real prefix matching, keyword alphabetical order, snippets last,
   * usage statistics, full alphabetical order, then lift-shorter grouping; a found ML weigher is
   * appended last.
   */
  private static CompletionSorterImpl createClangdSorter(@NotNull CompletionParameters parameters) {
    // Read once per request and captured by the weighers below, so a setting change takes effect
    // from the next completion.
    final int caseSensitivity = CodeInsightSettings.getInstance().getCompletionCaseSensitive();

    final CompletionLocation location = new CompletionLocation(parameters);
    CompletionSorterImpl sorter = ((CompletionSorterImpl)CompletionService.getCompletionService().emptySorter())
      .weigh(new LiveTemplateWeigher())
      .weigh(new LookupElementWeigher("exactMatch") {
        @NotNull
        @Override
        public Comparable weigh(@NotNull LookupElement element, @NotNull WeighingContext context) {
          final LookupElementPresentation presentation = new LookupElementPresentation();
          element.renderElement(presentation);
          // An item that renders no text weighs true, so it sorts as if it were not an exact
          // match.
          if (presentation.getItemText() == null) {
            return true;
          }
          final String itemText = presentation.getItemText();
          final String pattern = context.itemPattern(element);
          // Under FIRST_LETTER the texts must match ignoring case and also share the same first
          // character; an empty pattern counts as no match and short-circuits before charAt.
          // Example: pattern Vec against item vec weighs false under NONE but true under
          // FIRST_LETTER.
          return switch (caseSensitivity) {
            case CodeInsightSettings.NONE -> !StringUtil.equalsIgnoreCase(itemText, pattern);
            case CodeInsightSettings.FIRST_LETTER -> {
              boolean equalsCaseInsensitive = StringUtil.equalsIgnoreCase(itemText, pattern);
              yield !equalsCaseInsensitive || pattern.isEmpty() || itemText.charAt(0) != pattern.charAt(0);
            }
            default -> !itemText.equals(pattern);
          };
        }

        @Override
        public boolean isPrefixDependent() { return true; }
      })
      .weigh(new LookupElementWeigher("exactPrefixMatch") {
        @NotNull
        @Override
        public Comparable weigh(@NotNull LookupElement element, @NotNull WeighingContext context) {
          // Unlike the exact-match weigher, this compares the lookup string rather than the
          // rendered text.
          final String lookupString = element.getLookupString();
          final String pattern = context.itemPattern(element);

          // Under FIRST_LETTER, charAt(0) runs only after a case-insensitive prefix match with a
          // non-empty pattern, so both strings are non-empty there. Example: pattern Ve against
          // lookup vector weighs true, because 'v' and 'V' differ.
          return switch (caseSensitivity) {
            case CodeInsightSettings.NONE -> !StringUtil.startsWithIgnoreCase(lookupString, pattern);
            case CodeInsightSettings.FIRST_LETTER -> {
              boolean equalsCaseInsensitive = StringUtil.startsWithIgnoreCase(lookupString, pattern);
              yield !equalsCaseInsensitive || pattern.isEmpty() || lookupString.charAt(0) != pattern.charAt(0);
            }
            default -> !lookupString.startsWith(pattern);
          };
        }

        @Override
        public boolean isPrefixDependent() { return true; }
      })
      .weigh(new LookupElementWeigher("priority") {
        @Override
        @NotNull
        public Double weigh(@NotNull LookupElement element) {
          ClangdLookupElement clangdElement = element.as(ClangdLookupElement.CLASS_CONDITION_KEY);
          if (clangdElement != null) {
            // Negated so higher server scores sort first; elements not wrapped as
            // ClangdLookupElement all weigh 0.0 and tie.
            return -clangdElement.getScore();
          }
          return 0.0;
        }
      })
      .weigh(new RealPrefixMatchingWeigher())
      .weigh(new LookupElementWeigher("alphabetic") {
        @Override
        @NotNull
        public String weigh(@NotNull LookupElement element) {
          ClangdLookupElement clangdElement = element.as(ClangdLookupElement.CLASS_CONDITION_KEY);
          if (clangdElement != null && isKeyword(clangdElement.getCompletionItem())) {
            // Keywords and snippets are sorted alphabetically, other items keep their order here
            return StringUtil.trimStart(element.getLookupString(), "#").trim();
          }
          return "";
        }
      })
      .weigh(new LookupElementWeigher("kind") {
        @Override
        @NotNull
        public Boolean weigh(@NotNull LookupElement element) {
          ClangdLookupElement clangdElement = element.as(ClangdLookupElement.CLASS_CONDITION_KEY);
          // True for snippets, so among items tied on the weighers above, snippets sort after
          // everything else.
          if (clangdElement != null) return clangdElement.getKind() == CompletionItemKind.Snippet;
          return false;
        }
      }).withClassifier(new ClassifierFactory<LookupElement>("stats") {

        @Override
        public Classifier<LookupElement> createClassifier(Classifier<LookupElement> next) {
          // Usage statistics rank items only after all the weighers above tie.
          return new StatisticsWeigher.LookupStatisticsWeigher(location, next);
        }
      }).weigh(new LookupElementWeigher("alphabetic") {
        @Override
        @NotNull
        public String weigh(@NotNull LookupElement element) {
          // Final tie-break by lookup string with a leading '#' and surrounding spaces removed, so
          // #include sorts as include.
          return StringUtil.trimStart(element.getLookupString(), "#").trim();
        }
      }).withClassifier("prefix", true, new ClassifierFactory<LookupElement>("liftShorter") {
        @Override
        public Classifier<LookupElement> createClassifier(Classifier<LookupElement> next) {
          // Inserted relative to the prefix weigher; it groups shorter items with the longer items
          // that start with them.
          return new LiftShorterItemsClassifier("liftShorter", next, new LiftShorterItemsClassifier.LiftingCondition(), false);
        }
      });

    // The ML weigher applies only when the platform provides one for this location; otherwise the
    // sorter is returned unchanged.
    LookupElementWeigher mlWeigher = MLWeigherUtil.findMLWeigher(location);

    if (mlWeigher != null) {
      sorter = sorter.weigh(mlWeigher);
    }

    return sorter;
  }

  /**
   * Picks the element shape by kind: snippets become a live-template element when a template was
   * decoded, otherwise a plain snippet element. Keywords get a builder with a space-handling
   * insert handler, and every other kind uses ClangdInsertHandler, with a qualifier shown where
   * one applies.
   */
  protected LookupElement lookup(@NotNull CLionCompletionItem completion, @Nullable Icon icon, int prefixLength, String charBeforePresentationStart,
                                 Position completionCaretPosition, @Nullable ClangdLiveTemplate snippet) {
    if (completion.getKind() == CompletionItemKind.Snippet) {
      if (snippet != null) {
        return new LiveTemplateLookupElementImpl(snippet, false) {
          @Override
          public void handleInsert(@NotNull InsertionContext context) {
            Document document = context.getDocument();
            // Converts the server edit's start into a document offset. If it differs from the
            // lookup's start offset, the text between them is deleted and START_OFFSET moved, so
            // the template replaces the whole span the server meant to replace.
            final int completionStart = ClangLanguageServiceUtils.lspPos2Offset(document, ((TextEdit)completion.getTextEdit().getLeft()).getRange().getStart());
            if (completionStart != context.getStartOffset()) {
              document.deleteString(completionStart, context.getStartOffset());
              context.getOffsetMap().addOffset(CompletionInitializationContext.START_OFFSET, completionStart);
            }
            super.handleInsert(context);
          }
        };
      }
      else {
        final String type = completion.getDetail();
        // With a detail type, the label goes in the tail and the detail in the type column.
        // Without one, the description goes in the type column: filter text plus label, or just
        // the label when the flags say not to insert the name.
        final String description = !CLionCompletionSnippetFlags.dontInsertName(completion.getCLionSnippetFlags()) && type.isEmpty()
                                   ? completion.getFilterText() + completion.getLabel()
                                   : completion.getLabel();

        return SnippetInsertHandler.snippetLookup(completion)
          .withBoldness(true)
          .withPresentableText(completion.getFilterText())
          .withTailText(type.isEmpty() ? "" : description)
          .withTypeText(type.isEmpty() ? description : type)
          .withIcon(icon);
      }
    }
    else if (completion.getKind() == CompletionItemKind.Keyword) {
      final String newText = ((TextEdit)completion.getTextEdit().getLeft()).getNewText();
      // A trailing space in the server's insert text is trimmed from the lookup string and added
      // back by the insert handler.
      final boolean hasSpaceAfterKeyword = newText.endsWith(" ");
      return LookupElementBuilder.create(completion, newText.trim())
        .withPresentableText(completion.getFilterText())
        .withTypeText(completion.getDetail())
        .withTailText(completion.getLabel())
        .withBoldness(true)
        .withInsertHandler(new InsertHandler<LookupElement>() {
          @Override
          public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
            // Any extension ending in 'm' counts as Objective-C here, e.g. .m and .mm.
            final boolean isObjC = FileUtilRt.getExtension(context.getFile().getName()).endsWith("m");

            if (isObjC) {
              // No punctuation characters in ObjC constructions
              context.setAddCompletionChar(false);
            }
            Document document = context.getDocument();
            final int endOffset = context.getTailOffset();
            // Nothing is inserted while a live template is active in the editor.
            if (TemplateManager.getInstance(context.getProject()).getActiveTemplate(context.getEditor()) == null) {
              // The space is added unless completion was finished by typing a space, except in
              // Objective-C files, where it is always handled. An existing matching space after
              // the insertion point is reused; either way the completion caret moves one past the
              // tail offset.
              if (hasSpaceAfterKeyword && (context.getCompletionChar() != ' ' || isObjC)) {
                if (!ClangdCompletionUtils.hasMatchingSpaceAfterInsertion(document, endOffset)) {
                  document.insertString(endOffset, " ");
                }
                final Caret completionCaret = ClangdCompletionUtils.getCompletionCaret(context, item.getLookupString().length());
                if (completionCaret != null) {
                  completionCaret.moveToOffset(endOffset + 1);
                }
              }
            }
          }
        });
    }
    else {
      // The qualifier is the insert text before the first occurrence of the filter text. For
      // example, insert text Base::foo with filter foo gives Base::. It is kept only for override
      // calls or when it ends in '::', and then it is stored on the item and prefixed to the shown
      // text.
      String presentation = completion.getFilterText();
      final String insertedText =  ((TextEdit)completion.getTextEdit().getLeft()).getNewText();
      int presentationStringStart = insertedText.indexOf(presentation);
      String qualifier = presentationStringStart >= 0 ? insertedText.substring(0, presentationStringStart) : "";

      if (CLionCompletionFlags.isOverrideCall(completion.getCLionFlags()) || qualifier.endsWith("::")) {
        completion.setRequiredQualifier(qualifier);
        presentation = qualifier + presentation;
      }

      // The lookup string drops a leading '~', so a destructor name can match a prefix typed
      // without the tilde.
      return LookupElementBuilder.create(completion, StringUtil.trimStart(completion.getFilterText(), "~"))
        .withPresentableText(presentation)
        .withTypeText(completion.getDetail())
        .withTailText(completion.getLabel())
        .withIcon(icon)
        .withStrikeoutness(CLionCompletionFlags.isDeprecated(completion.getCLionFlags()))
        .withInsertHandler(new ClangdInsertHandler(completion, prefixLength, charBeforePresentationStart, completionCaretPosition));
    }
  }

  /**
   * A file counts only if its registered type equals the base C/C++ file type exactly.
   */
  private static boolean isCppFile(@NotNull VirtualFile file, FileTypeManager fileTypeManager) {
    @NotNull FileType type = fileTypeManager.getFileTypeByFile(file);
    return type.equals(OCLanguageUtils.getBaseFileType());
  }

  /// Checks if `fileName` is valid include candidate
  /// @param fileName candidate file name
  private static boolean isValidHeaderFile(@NotNull String fileName,
                                           @NotNull VirtualFile origFile,
                                           @NotNull String textSoFar,
                                           @Nullable OCResolveConfiguration resolveConfiguration) {
    // Returns true, keeping the item, whenever it cannot decide: no configuration, no declared
    // language kind, or no matching file found on disk. Only a file that is found is judged, by
    // its registered type.
    if (resolveConfiguration == null) {
      return true;
    }
    OCLanguageKind languageKind = resolveConfiguration.getDeclaredLanguageKind(origFile);
    if (languageKind == null) {
      return true;
    }

    OCCompilerSettings compilerSettings = resolveConfiguration.getCompilerSettings(languageKind);

    // The partial include path is the text after the last quote or angle bracket, or the whole
    // text if neither occurs, and only its directory part up to the last slash is kept. Example:
    // text ending in #include "sys/ty gives sys/; with no slash, or a slash only at index 0, the
    // directory part is empty.
    int includeStartIndex = StringUtil.lastIndexOfAny(textSoFar, "\"<") + 1;
    String additionalPath = textSoFar.substring(includeStartIndex);
    int lastSlashIndex = StringUtil.lastIndexOfAny(additionalPath, "/");

    additionalPath = lastSlashIndex > 0 ? additionalPath.substring(0, lastSlashIndex + 1) : "";

    var localFS = LocalFileSystem.getInstance();
    var fileTypeManager = FileTypeManager.getInstance();

    // The directory of the including file is searched first, then each header search path in
    // order; the first file found decides.
    VirtualFile foundFile = localFS.findFileByPath(origFile.getParent().getPath() + "/" + additionalPath + fileName);

    if (foundFile != null)
      return isCppFile(foundFile, fileTypeManager);

    for (HeadersSearchPath path : compilerSettings.getHeadersSearchPaths()) {
      foundFile = localFS.findFileByPath(path.getPath() + "/" + additionalPath + fileName);
      if (foundFile != null) {
        return isCppFile(foundFile, fileTypeManager);
      }
    }
    return true;
  }

  @NotNull
  private LookupElement createClangdItem(@NotNull CompletionResultSet result, CLionCompletionItem completion, String charBeforePresentationStart, Position completionCaretPosition,
                                         OCVisibility visibility, ClangdLiveTemplate snippet) {
    // Taken from the current matcher, which consumeResult may have cut down to the part after the
    // last '/' for file items.
    final int prefixLength = result.getPrefixMatcher().getPrefix().length();

    if (isKeyword(completion)) {
      // When the character before the typed prefix is '@', the keyword's filter text gains an '@'
      // so it matches text that includes it.
      if (charBeforePresentationStart.equals("@")) {
        completion.setFilterText("@" + completion.getFilterText());
      }
      Icon icon = null;

      // Keywords get a function icon only when flagged as snippet functions; all others have no
      // icon.
      if (CLionCompletionFlags.isSnippetFunction(completion.getCLionFlags())) {
        icon = OCIcons.getFunctionIcon(false, false, false, null);
      }

      // Wrapping the element as ClangdLookupElement keeps the completion item reachable, which the
      // priority, alphabetic and kind weighers read back.
      return ClangdLookupElement.withCompletionItem(lookup(completion, icon, prefixLength, charBeforePresentationStart, completionCaretPosition, snippet), completion);
    }
    else {
      final Icon icon = iconFromCompletionKind(completion, visibility);
      return ClangdLookupElement.withCompletionItem(lookup(completion, icon, prefixLength, charBeforePresentationStart, completionCaretPosition, snippet), completion);
    }
  }

  /**
   * result is a local that may be replaced by a narrower matcher partway through the loop; items
   * after that point are matched and added through the new one.
   */
  private void consumeResult(@NotNull CompletionParameters parameters,
                             @NotNull VirtualFile virtualFile,
                             @Nullable OCResolveConfiguration resolveConfiguration,
                             @NotNull CompletionResultSet result,
                             @NotNull Either<List<CLionCompletionItem>, CLionCompletionList> completionResult,
                             String charBeforePresentationStart, Position completionCaretPosition, Position extraPositionOffset, Position fakeEditorOffset, ClangUrlConverter urlConverter) throws ProcessCanceledException {

    // A bare list or the items of a CLionCompletionList are handled the same; only the list form
    // can carry the accessibility and incomplete markers.
    final List<CLionCompletionItem> completions =
      completionResult.isLeft() ? completionResult.getLeft() : completionResult.getRight().getItems();
    int invocationCount = parameters.getInvocationCount();

    // Autopopup adds one to the count, so hidden-member handling below treats it like one more
    // explicit invocation.
    if (parameters.getProcess().isAutopopupCompletion()) {
      ++invocationCount;
    }

    @Nullable
    String textSoFar = null;
    boolean fileCompletion = false;

    for (CLionCompletionItem completion : completions) {
      final ClangdLiveTemplate snippet = decodeCompletion(completion, extraPositionOffset, fakeEditorOffset, urlConverter);

      // Once per call, on the first file item, a prefix containing '/' is cut to the part after
      // the last slash, e.g. sys/ty becomes ty, so header names match without their directory.
      if (!fileCompletion && completion.getKind() == CompletionItemKind.File && result.getPrefixMatcher().getPrefix().contains("/")) {
        fileCompletion = true;
        String prefix = result.getPrefixMatcher().getPrefix();
        prefix = prefix.substring(prefix.lastIndexOf("/") + 1);
        result = result.withPrefixMatcher(prefix);
      }
      // Inaccessible or unavailable items are hidden only when the list reports accessible results
      // as well. At count 1, the first hidden item adds an advertisement naming the completion
      // shortcut and drops the count to 0, so it appears once; at 0 they are skipped silently; at
      // 2 or more they are shown.
      if (completionResult.isRight() && completionResult.getRight().anyAvailableOrAccessibleResults() && (CLionCompletionFlags.isNotAccessible(completion.getCLionFlags()) || CLionCompletionFlags.isNotAvailable(
        completion.getCLionFlags()))) {
        if (invocationCount <= 1) {
          if (invocationCount == 1) {
            result.addLookupAdvertisement(ClangdBundle.message("completion.press.shortcut.for.non.public.members", getActionShortcut()));
            --invocationCount;
          }

          continue;
        }
      }

      // Only file items without an extension are checked on disk; textSoFar, the document from its
      // start to the caret, is read lazily once per call.
      if (completion.getKind() == CompletionItemKind.File && FileUtilRt.getExtension(completion.getFilterText()).isEmpty()) {
        if (textSoFar == null) {
          textSoFar = ClangdCompletionUtils.getText(parameters.getEditor(), 0, parameters.getOffset());
        }

        if (!isValidHeaderFile(completion.getFilterText(), virtualFile, textSoFar, resolveConfiguration)) {
          continue;
        }
      }

      // Private takes precedence over protected; an item with neither flag is public.
      final OCVisibility visibility;
      if (CLionCompletionFlags.isPrivate(completion.getCLionFlags())) {
        visibility = OCVisibility.PRIVATE;
      }
      else {
        if (CLionCompletionFlags.isProtected(completion.getCLionFlags())) {
          visibility = OCVisibility.PROTECTED;
        }
        else {
          visibility = OCVisibility.PUBLIC;
        }
      }

      @NotNull final LookupElement element = createClangdItem(result, completion, charBeforePresentationStart, completionCaretPosition, visibility, snippet);
      // Only elements the current matcher accepts are added; the rest are dropped silently.
      boolean prefixMatches = result.getPrefixMatcher().prefixMatches(element);

      if (prefixMatches) { result.addElement(element); }
    }
  }

  /**
   * Consumes the first response, then asks again with TriggerForIncompleteCompletions using the
   * same position and text. Every list received is decoded and added in turn; duplicates across
   * rounds are not filtered here.
   */
  private void consume(@NotNull ClangLanguageService clangdService,
                       @NotNull CompletionParameters parameters,
                       @NotNull VirtualFile virtualFile,
                       @Nullable OCResolveConfiguration resolveConfiguration,
                       @NotNull CompletionResultSet result,
                       @NotNull Either<List<CLionCompletionItem>, CLionCompletionList> completionResult,
                       int line,
                       int column,
                       @NotNull String fileText,
                       String charBeforePresentationStart, Position completionCaretPosition, Position extraPositionOffset,
                       Position fakeEditorOffset,
                       @NotNull Pair<Integer, ArrayList<String>> postfixTemplates,
                       CLionCompletionKind completionKind, ClangUrlConverter urlConverter) throws ProcessCanceledException, ExecutionException, TimeoutException {
    consumeResult(parameters, virtualFile, resolveConfiguration, result, completionResult, charBeforePresentationStart, completionCaretPosition, extraPositionOffset, fakeEditorOffset, urlConverter);

    // Keep asking the server while it reports an incomplete list
    while (completionResult.isRight() && completionResult.getRight().isIncomplete()) {
      // Checked each round, so a cancelled completion stops before sending another request.
      ProgressManager.checkCanceled();

      ClangResultFuture<Either<List<CLionCompletionItem>, CLionCompletionList>> future =
        clangdCompletionFuture(
          clangdService, virtualFile, CompletionTriggerKind.TriggerForIncompleteCompletions, line, column, fileText, extraPositionOffset, postfixTemplates, completionKind);
      try {
        // Long.MAX_VALUE is passed as the wait limit, so this waits for a result or a
        // cancellation.
        completionResult = CidrConcurrentUtilsKt.waitCancelAware(future.asFuture(), Long.MAX_VALUE, "complete");
      }
      finally {
        // Released in finally, so the future is freed even when waiting is cancelled or throws.
        future.release();
      }

      // A null reply ends the loop, keeping the items added so far.
      if (completionResult == null) {
        break;
      }
      consumeResult(parameters, virtualFile, resolveConfiguration, result, completionResult, charBeforePresentationStart, completionCaretPosition, extraPositionOffset, fakeEditorOffset, urlConverter);
    }
  }

  /// Hook for subclasses that need to wait before requesting completion for the file.
  protected void waitForCompletionCache(ClangLanguageService clangdService, VirtualFile virtualFile) {
  }


  /**
   * For a fragment file the request goes to its parent, and extraPositionOffset, which the caller
   * owns and later passes to decodeCompletion, is set to the fragment's line and column in the
   * parent. The caller's Position object is overwritten each time, with the same value for the
   * same fragment.
   */
  private ClangResultFuture<Either<List<CLionCompletionItem>, CLionCompletionList>> clangdCompletionFuture(ClangLanguageService clangdService,
                                                                                                           @NotNull VirtualFile virtualFile,
                                                                                                           @NotNull CompletionTriggerKind kind,
                                                                                                           int line,
                                                                                                           int column,
                                                                                                           @NotNull String fileText,
                                                                                                           Position extraPositionOffset,
                                                                                                           @NotNull Pair<Integer, ArrayList<String>> postfixTemplates,
                                                                                                           CLionCompletionKind completionKind) {
    if (virtualFile instanceof OCFragmentVirtualFile) {
      var parentOffset = ((OCFragmentVirtualFile)virtualFile).getParentOffset();
      var lineColumn = StringUtil.offsetToLineColumn(((OCFragmentVirtualFile)virtualFile).getParentFileContent(), parentOffset);
      if (lineColumn != null) {
        extraPositionOffset.setLine(lineColumn.line);
        extraPositionOffset.setCharacter(lineColumn.column);
      }
      virtualFile = virtualFile.getParent();
    }

    // The hook receives the file the request is sent for, which is the parent for fragments.
    waitForCompletionCache(clangdService, virtualFile);
    Ref<ClangResultFuture<Either<List<CLionCompletionItem>, CLionCompletionList>>> resultRef = Ref.create();

    // resultRef is filled by the callback; the method returns whatever it holds once complete
    // returns, and the caller releases that future.
    clangdService.complete(virtualFile, line, column, fileText, kind, completionKind, postfixTemplates, result -> {
      resultRef.set(result.iWillNotForgetToCancelTheFuture());
    });

    return resultRef.get();
  }

  /**
   * Timeout or execution failures of the background consumer are logged as warnings and rethrown
   * as ProcessCanceledException, which addCompletions handles like a user cancel.
   */
  private static void waitForConsumerFinished(@NotNull Future<?> accepted) throws ProcessCanceledException {
    try {
      CidrConcurrentUtilsKt.waitCancelAware(accepted, Long.MAX_VALUE, "clangd all completions");
    }
    catch (TimeoutException | ExecutionException e) {
      CidrLogService.LOG.warn(e);
      throw new ProcessCanceledException();
    }
  }

  protected boolean isEnabled(@NotNull Project project) {
    final ClangdSettings settings = ClangdSettings.getInstance(project);
    // Enabled only when the settings exist, clangd is switched on, and the completion type is not
    // Builtin.
    return settings != null && settings.isClangdOn() && settings.getCompletionType() != ClangdSettings.CompletionType.Builtin;
  }

  private static void runNameSuggestionContributor(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // Only the first OCNameSuggestionContributor found for these parameters runs, with index
    // access allowed during dumb mode for reliable data.
    DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode(() -> {
      final List<CompletionContributor> contributors = CompletionContributor.forParameters(parameters);
      for (CompletionContributor contributor : contributors) {
        if (contributor instanceof OCNameSuggestionContributor) {
          contributor.fillCompletionVariants(parameters, result);
          return;
        }
      }
    });
  }

  private static void runExtraCompletionContributors(@NotNull CompletionParameters parameters,
                                                     @NotNull CompletionResultSet result,
                                                     int invocationCount,
                                                     boolean allowNameSuggestions) {
    // Does nothing unless name suggestions are allowed or completion was invoked more than once.
    if (allowNameSuggestions || invocationCount > 1) {
      DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode(() -> {
        final List<CompletionContributor> contributors = CompletionContributor.forParameters(parameters);
        for (CompletionContributor contributor : contributors) {
          // On a repeated invocation, the non-imported reference and qualified selector
          // contributors run with setCompleteOnlyNotImported(true); the flag then stays set on
          // these parameters.
          if (invocationCount > 1) {
            if (contributor instanceof OCNonImportedReferenceCompletionContributor ||
                contributor instanceof QualifiedSelectorCompletionContributor) {
              parameters.setCompleteOnlyNotImported(true);
              contributor.fillCompletionVariants(parameters, result);
            }
          }

          // Name suggestions run only when allowed, which the caller grants just for a single
          // caret.
          if (contributor instanceof OCNameSuggestionContributor && allowNameSuggestions) {
            contributor.fillCompletionVariants(parameters, result);
          }

          // The loop ends as soon as a contributor stops the result set.
          if (result.isStopped()) {
            break;
          }
        }
      });
    }
  }

  @NotNull
  private static Pair<Integer, ArrayList<String>> getEnabledPostfixTemplates() {
    // Builds a bit mask of enabled postfix templates that have a server-side flag, plus a list
    // mapping each bit index to the template name the user sees. The list has one slot per flag
    // value except None, and each slot starts as an empty string.
    int enabledPostfixTemplates = 0;
    final ArrayList<String> postfixKeys =
      new ArrayList<String>(Collections.nCopies(ClangPostfixTemplateFlags.values().length - 1, ""));

    for (PostfixTemplateProvider provider : LanguagePostfixTemplate.LANG_EP.allForLanguage(OCLanguage.getInstance())) {
      // Only templates from ClangdPostfixTemplateProvider are considered; all other providers are
      // skipped.
      if (!(provider instanceof ClangdPostfixTemplateProvider)) {
        continue;
      }

      @NotNull Set<PostfixTemplate> templates = PostfixTemplatesUtils.getAvailableTemplates(provider);

      for (PostfixTemplate template : templates) {
        if (template.isEnabled(provider)) {
          String name = template.getPresentableName();
          // A customised built-in template is looked up by its built-in name but recorded under
          // its own presentable name.
          if (template instanceof PostfixChangedBuiltinTemplate) {
            name = ((PostfixChangedBuiltinTemplate)template).getBuiltinTemplate().getPresentableName();
          }

          final ClangPostfixTemplateFlags flag = ClangPostfixTemplateFlags.fromString(name);
          if (flag != ClangPostfixTemplateFlags.None) {
            long value = flag.getValue();
            // The bit index is log base 2 of the flag value, e.g. 8 gives index 3; the compound |=
            // narrows the long result back to int.
            int index = (int)(Math.log(value) / Math.log(2));
            postfixKeys.set(index, template.getPresentableName());
            enabledPostfixTemplates |= value;
          }
        }
      }
    }

    // Built as a raw Pair from the int mask and the name list.
    return new Pair(enabledPostfixTemplates, postfixKeys);
  }

  @Override
  public void addCompletions(@NotNull CompletionParameters parameters,
                             @NotNull ProcessingContext context,
                             @NotNull CompletionResultSet originalResult,
                             @NotNull CompletionType completionType) {
    final Project project = parameters.getPosition().getProject();

    // With clangd completion disabled, the method returns without touching the result, leaving it
    // to other contributors.
    if (!isEnabled(project)) {
      return;
    }

    final PsiFile psiFile = parameters.getOriginalFile();
    VirtualFile virtualFile = psiFile.getViewProvider().getVirtualFile();
    @NotNull final ClangLanguageService clangdService = ClangLanguageServiceProvider.getIfStarted(project);
    // A banned file also returns without stopping the result set.
    if (clangdService.isFileBanned(virtualFile.getUrl())) {
      return;
    }

    VirtualFile mainVirtualFile = virtualFile;
    IElementType fragmentElementType = null;
    int parentFileOffset = 0;

    // A code fragment without its own fragment virtual file is recreated as a new fragment with
    // the same text and context, so it gets one; a fragment with no context gets no completion.
    // parentFileOffset is the fragment's start in the parent, and mainVirtualFile becomes the
    // parent, which is used for the resolve configuration.
    if (psiFile instanceof OCCodeFragmentImpl) {
      fragmentElementType = ((OCCodeFragmentImpl)psiFile).getContentElementType();

      if (!(virtualFile instanceof OCFragmentVirtualFile)) {
        final PsiElement psiContext = psiFile.getContext();

        if (psiContext == null) {
          return;
        }

        OCCodeFragmentImpl newFragment =
          new OCCodeFragmentImpl(project, OCElementFactory.getLanguageKindFromContext(psiContext), psiFile.getText(), true, fragmentElementType);
        newFragment.setContext(psiContext);
        virtualFile = newFragment.getVirtualFile();
      }

      if (virtualFile instanceof OCFragmentVirtualFile) {
        parentFileOffset = ((OCFragmentVirtualFile)virtualFile).getParentOffset();
      }
      mainVirtualFile = virtualFile.getParent();
    }

    CompletionSorter sorter = createClangdSorter(parameters);
    // From here on, every element added through result is ranked by the clangd sorter.
    CompletionResultSet result = originalResult.withRelevanceSorter(sorter);


    int offset = parameters.getOffset();
    final Editor editor = parameters.getEditor();

    // While a live-template name segment is being edited, only name suggestions are offered and no
    // server request is made.
    if (ClangdCompletionUtils.isLiveTemplateNameSegmentCompletion(project, editor)) {
      runNameSuggestionContributor(parameters, result);
      result.stopHere();
      return;
    }

    // The first caret is the default. A prefix containing '.' is cut to the part after the last
    // dot, and offset moves back by the prefix length minus the dot position. Example: prefix a.b
    // at offset 20 gives dotPos 1, offset 18 and matcher prefix b; the local prefix string keeps
    // a.b.
    List<Caret> allCarets = editor.getCaretModel().getAllCarets();
    Caret completionCaret = allCarets.get(0);
    String prefix = result.getPrefixMatcher().getPrefix();
    if (prefix.contains(".")) {
      int dotPos = prefix.lastIndexOf(".");
      offset -= prefix.length() - dotPos;
      result = result.withPrefixMatcher(prefix.substring(dotPos + 1));
    }

    Position fakeEditorOffset = new Position(0, 0);

    if (fragmentElementType != null) {
      completionCaret = allCarets.get(0);
      // For fragments, fakeEditorOffset is the LSP position in the editor document of the caret
      // offset minus the completion offset; decodeCompletion adds it to the main edit range.
      Position caretOffset = ClangLanguageServiceUtils.offset2LspPos(editor.getDocument(), completionCaret.getOffset() - offset);
      fakeEditorOffset.setLine(caretOffset.getLine());
      fakeEditorOffset.setCharacter(caretOffset.getCharacter());
    }
    else {
      // Pick the caret at the completion offset, or the first one preceded by the current prefix
      for (Caret caret : allCarets) {
        // Carets are checked in list order. An exact offset match wins before the prefix test on
        // that same caret; if no caret qualifies, the first caret and the original offset stay.
        if (offset == caret.getOffset()) {
          completionCaret = caret;
          break;
        }

        // The prefix test compares the text just before the caret with the prefix; on a match, the
        // offset moves to that caret.
        if (ClangdCompletionUtils.getText(editor, caret.getOffset() - prefix.length(), caret.getOffset()).equals(prefix)) {
          offset = caret.getOffset();
          completionCaret = caret;
          break;
        }
      }
    }

    // The single character before the prefix is passed on as charBeforePresentationStart, for
    // example an '@' that keyword filter text then gains.
    final int prefixOffset = offset - prefix.length();
    final String charBeforePrefix = ClangdCompletionUtils.getText(editor, prefixOffset - 1, prefixOffset);

    // With several carets no postfix templates are sent: the mask is 0 and the list empty.
    @NotNull
    final Pair<Integer, ArrayList<String>> postfixTemplates = allCarets.size() > 1 ?
                                                         new Pair(0, new ArrayList<>()) :
                                                         getEnabledPostfixTemplates();

    final ClangFileFacade helper = clangdService.getClangIdeFacade().getFileFacade(virtualFile);

    // Without a file facade there is no text to send, so the method returns without results.
    if (helper == null) {
      return;
    }

    final String fileText = helper.getText().toString();
    @Nullable
    final LineColumn lineColumn = helper.getLineColumn(offset + parentFileOffset);
    final int line = lineColumn != null ? lineColumn.line : 0;
    final int column = lineColumn != null ? lineColumn.column : 0;
    // Starts at zero; clangdCompletionFuture fills it for fragments, and decodeCompletion
    // subtracts it from edit ranges.
    final Position extraPositionOffset = new Position(0, 0);

    // Smart completion wins. Otherwise the fragment's element type picks namespace, type,
    // expression or ordinary-name completion, and plain files choose between the indexed and
    // non-indexed default by the import setting.
    CLionCompletionKind completionKind = OCCodeInsightSettings.getInstance().ALLOW_IMPORT_IN_COMPLETION ? CLionCompletionKind.Default
                                                                                                         : CLionCompletionKind.DefaultWithoutIndex;
    if (completionType == CompletionType.SMART) {
      completionKind = CLionCompletionKind.Smart;
    }
    else if (fragmentElementType != null) {
      if (fragmentElementType instanceof OCQualifiedIdCodeFragmentType) {
        completionKind = CLionCompletionKind.Namespace;
      }
      else if (fragmentElementType instanceof OCTypeCodeFragmentType) {
        completionKind = CLionCompletionKind.Type;
      }
      else if (fragmentElementType instanceof OCExpressionCodeFragmentType) {
        completionKind = CLionCompletionKind.Expression;
      }
      else {
        completionKind = CLionCompletionKind.OrdinaryName;
      }
    }

    OCResolveConfiguration resolveConfiguration =
      OCFileActiveConfigurationCache.getActiveConfiguration(mainVirtualFile, parameters.getPosition().getProject());

    // Captured here, because the background task runs under a wrapper around this indicator and
    // the cancel path below cancels it.
    CompletionProgressIndicator completionProgressIndicator =
      (CompletionProgressIndicator)CompletionService.getCompletionService().getCurrentCompletion();

    // The request is sent before the try block, so the finally block releases this future on every
    // path through it.
    ClangResultFuture<Either<List<CLionCompletionItem>, CLionCompletionList>> future =
      clangdCompletionFuture(clangdService, virtualFile, CompletionTriggerKind.Invoked, line, column, fileText, extraPositionOffset,
                             postfixTemplates,
                             completionKind);
    try {
      // A null caret falls back to position 0,0; the result is passed to ClangdInsertHandler for
      // every non-keyword item.
      final Position completionCaretPosition = completionCaret != null ?
                                               ClangLanguageServiceUtils.offset2LspPos(editor.getDocument(), completionCaret.getOffset()) :
                                               new Position(0, 0);
      ProgressManager progressManager = ProgressManager.getInstance();
      // Final copies for capture by the lambda; result, virtualFile and completionKind are
      // reassigned above.
      final CompletionResultSet finalResult = result;
      final VirtualFile finalVirtualFile = virtualFile;
      final CLionCompletionKind finalCompletionKind = completionKind;
      final ClangUrlConverter urlConverter = clangdService.getUrlConverter();
      // Waiting for and consuming the server reply runs on a pooled thread under a ProgressWrapper
      // around this completion's indicator, so cancelling the completion ends the wait. Meanwhile
      // this thread runs the extra contributors; execution or timeout failures become
      // ProcessCanceledException.
      final Future<?> resultIsConsumed = ApplicationManager.getApplication().executeOnPooledThread(() -> {
        assert progressManager.getProgressIndicator() == null : "Freshly created Java Thread has progress indicator?!";
        ProgressManager.checkCanceled();
        progressManager
          .runProcess(() -> {
            try {
              @Nullable Either<List<CLionCompletionItem>, CLionCompletionList> completionResult =
                CidrConcurrentUtilsKt.waitCancelAware(future.asFuture(), Long.MAX_VALUE, "complete");
              // A null reply adds nothing, and the task finishes normally.
              if (completionResult != null) {
                @Nullable Either<List<CLionCompletionItem>, CLionCompletionList> finalCompletionResult = completionResult;
                consume(clangdService, parameters, finalVirtualFile, resolveConfiguration, finalResult, finalCompletionResult, line, column, fileText,
                        charBeforePrefix, completionCaretPosition, extraPositionOffset, fakeEditorOffset, postfixTemplates, finalCompletionKind, urlConverter);
              }
            }
            catch (ExecutionException | TimeoutException e) {
              CidrLogService.LOG.warn(e);
              throw new ProcessCanceledException();
            }
          }, ProgressWrapper.wrap(completionProgressIndicator));
      });

      // Smart completion skips the extra contributors; name suggestions are allowed only with a
      // single caret.
      if (completionType != CompletionType.SMART) {
        runExtraCompletionContributors(parameters, result, parameters.getInvocationCount(), allCarets.size() == 1);
      }

      // Blocks until the background consumer finishes, so all server items are added before
      // stopHere keeps later contributors from adding more.
      waitForConsumerFinished(resultIsConsumed);
      result.stopHere();
    }
    catch (ProcessCanceledException pce) {
      // On cancellation the result is stopped, completion is set to restart on any prefix change,
      // and the indicator is cancelled so the background task stops too; the exception is then
      // rethrown.
      result.stopHere();
      result.restartCompletionOnAnyPrefixChange();
      if (completionProgressIndicator != null) completionProgressIndicator.cancel();
      throw pce;
    }
    finally {
      // Releases the first request's future on success and on failure alike; follow-up futures are
      // released inside consume.
      future.release();
    }
  }
}
