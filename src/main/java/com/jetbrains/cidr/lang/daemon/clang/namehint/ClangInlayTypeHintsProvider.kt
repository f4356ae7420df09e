/*
 * Turns clangd's inlay hints for a C/C++ file into editor type hints. The provider's collector
 * asks the running clangd service for the whole file's hints and blocks until they arrive. It
 * keeps the hints of kind "type" and places each one at the offset of its position. typeHint
 * builds each hint as a sequence of fragment presentations. A fragment with a file and range
 * becomes clickable and resolves to a PSI element to navigate to, while template arguments nest
 * inside a collapsible angle-bracket group. Whether those groups start collapsed is decided once
 * per hint from its total text length and passed down the recursion.
 */
package com.jetbrains.cidr.lang.daemon.clang.namehint

import com.intellij.codeInsight.hints.FactoryInlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.PsiNavigateUtil
import com.jetbrains.cidr.CidrLogService
import com.jetbrains.cidr.lang.daemon.clang.ExternalResolveUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangLanguageServiceUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdLanguageService
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClangdInlayHint
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionInlayHintFragment
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionInlayHintInfo
import com.jetbrains.cidr.lang.psi.OCExternalResolver
import com.jetbrains.cidr.util.waitCancelAndWriteActionAware
import org.eclipse.lsp4j.Range
import java.io.File
import java.util.concurrent.ExecutionException

/**
 * The type hints of a C/C++ file's editor: the types clangd deduces (of `auto` variables, of lambdas' results), where it puts
 * them. Registered as the language's inlay hints provider.
 */
class ClangInlayTypeHintsProvider : InlayHintsProvider<NoSettings> {
  override fun createSettings(): NoSettings = NoSettings()

  override fun getCollectorFor(file: PsiFile, editor: Editor, settings: NoSettings, sink: InlayHintsSink): InlayHintsCollector? {
    // No collector, and so no hints, when clangd has not started or the started service is not the
    // clangd one.
    val service = ClangLanguageServiceProvider.getIfStarted(file.project) as? ClangdLanguageService ?: return null
    return object : FactoryInlayHintsCollector(editor) {
      override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
        val hints = try {
          // Blocks on clangd's request for this file's hints; a failed request is only logged,
          // which leaves the file without hints.
          waitCancelAndWriteActionAware(service.requestInlayHints(file.virtualFile), "inlay hints")
        }
        catch (e: ExecutionException) {
          CidrLogService.LOG.warn(e)
          return false
        }
        // Hints of any other kind clangd sends are dropped, and each kept hint is tied to the text
        // before its offset.
        for (hint in hints.filter { it.kind == "type" }) {
          sink.addInlineElement(ClangLanguageServiceUtils.lspPos2Offset(editor.document, hint.position), true,
                                typeHint(factory, hint, file, file.project), false)
        }
        // clangd gave the whole file's hints at once
        return false
      }
    }
  }
}

/**
 * Total text length of the fragment, including all of its template arguments.
 */
private fun ClionInlayHintFragment.getFragmentLength(): Int {
  // Null text or null template args count as zero, and brackets are not counted: a "map" fragment
  // with args "int" and "string" gives 3 + 3 + 6 = 12.
  val textLen = text?.length ?: 0
  val templateLen = templateArgs?.sumOf { it.getFragmentLength() } ?: 0
  return textLen + templateLen
}


/**
 * If the hint is longer than the limit, its template arguments start collapsed.
 */
private fun shouldStartCollapsed(inlayHint: ClangdInlayHint): Boolean {
  // For example, fragments totalling 30 characters start collapsed, while exactly 25 characters do
  // not.
  val maxHintLength = 25

  // Without structured type info, only the plain label's length decides, and a null label counts
  // as empty.
  if (inlayHint.typeInfo == null) {
    val label: String = inlayHint.label ?: ""
    return label.length > maxHintLength
  }

  // Sums every fragment, nested template arguments included; with no fragment list the total is 0,
  // so the hint never starts collapsed.
  val totalHintLength = inlayHint.typeInfo?.hintFragments?.let { it.sumOf { it.getFragmentLength() } } ?: 0
  return totalHintLength > maxHintLength
}


fun typeHint(factory: PresentationFactory, inlayHint: ClangdInlayHint, file: PsiFile, project: Project): InlayPresentation {
  // Computed before the typeInfo check but used only when typeInfo is present.
  val startCollapsed = shouldStartCollapsed(inlayHint)
  // A hint without fragment info renders as plain label text that cannot be clicked.
  val typeInfo = inlayHint.typeInfo ?: return factory.smallText(inlayHint.label ?: "")
  return typeHint(factory, typeInfo, startCollapsed, file, project)
}


private fun typeHint(
  factory: PresentationFactory,
  typeInfo: ClionInlayHintInfo?,
  startCollapsed: Boolean,
  file: PsiFile,
  project: Project
): InlayPresentation {
  // A null info or a null fragment list yields an empty sequence.
  val fragments = typeInfo?.hintFragments ?: emptyList()
  // The same collapse flag reaches every nested template group of this hint.
  val inlayPresentations = fragments.map { hintFragment(factory, it, startCollapsed, file, project) }.toTypedArray()
  return factory.seq(*inlayPresentations)
}


private fun hintFragment(factory: PresentationFactory, fragment : ClionInlayHintFragment, startCollapsed: Boolean, file : PsiFile, project: Project): InlayPresentation {
  // Every fragment must carry text; a null text throws here.
  val text = fragment.text!!
  val fragmentFile = fragment.file
  val fragmentRange = fragment.range

  // The fragment is clickable only when clangd reported both the defining file and its range.
  val basePresentation: InlayPresentation =
    if (fragmentFile == null || fragmentRange == null) {
      factory.smallText(text)
    } else {
      navigatable(factory, text, fragmentFile, fragmentRange, file, project)
    }

  val templateArguments = fragment.templateArgs
  if (templateArguments.isNullOrEmpty()) {
    return basePresentation
  }

  val templateArgs = hintTemplateArguments(factory, templateArguments, startCollapsed, file, project)
  return factory.seq(basePresentation, templateArgs)
}


private fun hintTemplateArguments(
  factory: PresentationFactory,
  templateFragments: List<ClionInlayHintFragment>,
  startCollapsed : Boolean,
  file : PsiFile,
  project: Project): InlayPresentation {

  val presentations = mutableListOf<InlayPresentation>()

  val smallStart = factory.smallText("<")
  val smallEnd = factory.smallText(">")

  // Collapsed, the group shows "<...>"; expanded, the argument fragments sit between "<" and ">".
  // The lambda builds them by recursing into hintFragment, so nested templates get their own
  // groups.
  presentations.add(
    factory.collapsible(
      smallStart,
      factory.smallText("..."),
      {
        val inlayPresentations =
          templateFragments
            .map { hintFragment(factory, it, startCollapsed, file, project) }
            .toTypedArray()
        factory.seq(*inlayPresentations)
      },
      smallEnd,
      startCollapsed
    )
  )

  return factory.seq(*presentations.toTypedArray())
}


private fun navigatable(factory: PresentationFactory, text: String, typeFile: File, typeRange: Range, file: PsiFile, project: Project): InlayPresentation {
  return factory.reference(
    factory.smallText(text),
    {
      navigateToType(text, typeFile, typeRange, file, project)
    }
  )
}


private fun navigateToType(
  typeName: String,
  typeFile: File,
  typeRange: Range,
  file: PsiFile,
  project: Project
) {

  // The LSP range start (zero-based line and character) is passed on unchanged.
  val resolvedSym = OCExternalResolver.Resolved(
    typeFile,
    typeName,
    typeRange.start.line,
    typeRange.start.character)

  val url = file.viewProvider.virtualFile.url

  // If no PSI element is resolved, the click does nothing.
  val element = ExternalResolveUtils.toPsi(project, resolvedSym, url) ?: return
  PsiNavigateUtil.navigate(element)
}
