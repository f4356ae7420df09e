package com.jetbrains.cidr.lang.daemon.clang.namehint

import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.PsiNavigateUtil
import com.jetbrains.cidr.lang.daemon.clang.ExternalResolveUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClangdInlayHint
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionInlayHintFragment
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionInlayHintInfo
import com.jetbrains.cidr.lang.psi.OCExternalResolver
import org.eclipse.lsp4j.Range
import java.io.File

/**
 * Total text length of the fragment, including all of its template arguments.
 */
private fun ClionInlayHintFragment.getFragmentLength(): Int {
  val textLen = text?.length ?: 0
  val templateLen = templateArgs?.sumOf { it.getFragmentLength() } ?: 0
  return textLen + templateLen
}


/**
 * If the hint is longer than the limit, its template arguments start collapsed.
 */
private fun shouldStartCollapsed(inlayHint: ClangdInlayHint): Boolean {
  val maxHintLength = 25

  if (inlayHint.typeInfo == null) {
    val label: String = inlayHint.label ?: ""
    return label.length > maxHintLength
  }

  val totalHintLength = inlayHint.typeInfo?.hintFragments?.let { it.sumOf { it.getFragmentLength() } } ?: 0
  return totalHintLength > maxHintLength
}


fun typeHint(factory: PresentationFactory, inlayHint: ClangdInlayHint, file: PsiFile, project: Project): InlayPresentation {
  val startCollapsed = shouldStartCollapsed(inlayHint)
  return typeHint(factory, inlayHint.typeInfo, startCollapsed, file, project)
}


private fun typeHint(
  factory: PresentationFactory,
  typeInfo: ClionInlayHintInfo?,
  startCollapsed: Boolean,
  file: PsiFile,
  project: Project
): InlayPresentation {
  val fragments = typeInfo?.hintFragments ?: emptyList()
  val inlayPresentations = fragments.map { hintFragment(factory, it, startCollapsed, file, project) }.toTypedArray()
  return factory.seq(*inlayPresentations)
}


private fun hintFragment(factory: PresentationFactory, fragment : ClionInlayHintFragment, startCollapsed: Boolean, file : PsiFile, project: Project): InlayPresentation {
  val text = fragment.text!!
  val fragmentFile = fragment.file
  val fragmentRange = fragment.range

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

  val resolvedSym = OCExternalResolver.Resolved(
    typeFile,
    typeName,
    typeRange.start.line,
    typeRange.start.character)

  val url = file.viewProvider.virtualFile.url

  val element = ExternalResolveUtils.toPsi(project, resolvedSym, url) ?: return
  PsiNavigateUtil.navigate(element)
}
