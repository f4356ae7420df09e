/*
 * Collects DFA results, given as use-site strings paired with values, and groups them into raw
 * results per source text range. add locates the PSI element for a use site inside a read action
 * and maps it to a range. It then appends the value to the raw result stored for that range,
 * creating that result the first time the range is seen. build hands out the live map, so later
 * add calls still change what it returned.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.service

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ThrowableRunnable
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.locatePsiElement
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter
import com.jetbrains.cidr.lang.psi.OCCallExpression
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.psi.OCQualifiedExpression
import com.jetbrains.cidr.lang.psi.OCReferenceElement
import com.jetbrains.cidr.lang.psi.OCReferenceExpression

class OCDFAQuickDocRawResultBuilder(private val file: PsiFile, private val urlConverter: ClangUrlConverter) {
  /**
   * LinkedHashMap keeps ranges in first-added order, and each range maps to exactly one raw
   * result.
   */
  private val result: MutableMap<TextRange, OCDFAQuickDocRawResult> =
    LinkedHashMap<TextRange, OCDFAQuickDocRawResult>()

  fun add(useSite: String, kind: OCDfaResultKind, value: String) {
    ReadAction.run<RuntimeException?>(ThrowableRunnable {
      val project = file.getProject()
      val element = locatePsiElement(useSite, project, urlConverter)
      if (element == null) {
        LOG.warn("Can't locate psi element, useSite=$useSite")
        return@ThrowableRunnable
      }

      // Elements without a usable range are dropped silently, unlike use sites that cannot be
      // located, which are logged.
      val textRange = getTextRange(element)
      if (textRange == null) {
        return@ThrowableRunnable
      }

      // The element and kind come from the first value added for a range. Later values for the
      // same range only append to rawValues, even if their kind differs.
      val rawResult: OCDFAQuickDocRawResult = result.getOrPut(textRange) {
        OCDFAQuickDocRawResult(element, kind, mutableListOf<String>())
      }
      rawResult.rawValues.add(value)
    })
  }

  fun build(): MutableMap<TextRange, OCDFAQuickDocRawResult> {
    return result
  }

  private fun getTextRange(element: PsiElement): TextRange? {
    val parent = element.getParent()
    if (element is OCCallExpression) {
      // we cannot use plain element.textRange here because it includes args - ()
      return getRangeOfIdentifier(element)
    }
    // Only elements whose parent is a reference or declarator use their own full range, matching
    // the cases OCDFAQuickDocRawResult.parseValue can parse.
    if (parent is OCReferenceElement || parent is OCDeclarator) {
      return element.getTextRange()
    }

    return null
  }

  /**
   * A plain reference contributes its whole text range, and a qualified expression contributes
   * only its identifying element's range. Any other callee shape, or a qualified expression with
   * no identifying element, gives null.
   */
  private fun getRangeOfIdentifier(call: OCCallExpression): TextRange? {
    val referenceExpr = call.getFunctionReferenceExpression()
    if (referenceExpr is OCReferenceExpression) {
      val range = referenceExpr.getTextRange()
      return range
    } else if (referenceExpr is OCQualifiedExpression) {
      val identifyingElement = referenceExpr.identifyingElement
      if (identifyingElement != null) {
        return identifyingElement.getTextRange()
      }
      return null
    }

    return null
  }

  companion object {
    private val LOG = Logger.getInstance(OCDFAQuickDocRawResultBuilder::class.java)
  }
}
