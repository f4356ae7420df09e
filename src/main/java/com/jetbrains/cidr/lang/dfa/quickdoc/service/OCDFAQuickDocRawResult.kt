/*
 * Turns the raw value strings gathered for one source element into a single aggregated value
 * tagged with its result kind. resolve parses each string inside a read action through parseValue,
 * logs and drops the ones that fail, and aggregates the rest. parseValue chooses the type to parse
 * against from the element's shape. A call uses its own resolved type. An element under a
 * reference or declarator goes through that parent's symbol, which parseValueWithSymbolOrNull maps
 * to a variable's type or a function's return type.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.service

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFAValue
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFAValueParser
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.aggregate
import com.jetbrains.cidr.lang.psi.OCCallExpression
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.psi.OCReferenceElement
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol

class OCDFAQuickDocRawResult(
  val element: PsiElement,
  val kind: OCDfaResultKind,
  val rawValues: MutableList<String>
) {
  fun resolve(): OCDFAAnnotatedAggregationValue {
    val destination: MutableList<OCDFAValue> = ArrayList<OCDFAValue>()

    for (value in rawValues) {
      // Each parse runs in its own read action because it resolves types and symbols through the
      // PSI.
      val parsedValue = ReadAction.compute<OCDFAValue?, RuntimeException?>(ThrowableComputable { parseValue(value) })
      if (parsedValue == null) {
        LOG.warn("Can't parse value $value")
      }
      if (parsedValue != null) {
        destination.add(parsedValue)
      }
    }

    // If no string parsed, an empty list is aggregated, and the kind is still attached.
    val aggregation = destination.aggregate()
    return OCDFAAnnotatedAggregationValue(aggregation, kind);
  }

  private fun parseValue(value: String): OCDFAValue? {
    val parser = OCDFAValueParser()
    val resolveContext = OCResolveContext.forPsi(element)
    val file = element.getContainingFile()
    val parent = element.getParent()
    // The call check comes before the parent checks, so a call is always parsed against its own
    // result type, whatever its parent is.
    if (element is OCCallExpression) {
      val resolvedType = element.getResolvedType(OCResolveContext.forPsi(element))
      // file!! throws if the element has no containing file.
      return parser.parseOrNull(resolvedType, value, file!!)
    } else if (parent is OCReferenceElement) {
      val symbol = parent.resolveToSymbol()
      return parseValueWithSymbolOrNull(symbol, resolveContext, value, file!!)
    } else if (parent is OCDeclarator) {
      val symbol = parent.getSymbol()
      return parseValueWithSymbolOrNull(symbol, resolveContext, value, file!!)
    }

    // Elements of any other shape yield null, which resolve logs as an unparseable value.
    return null
  }

  private fun parseValueWithSymbolOrNull(symbol: OCSymbol?, ctx: OCResolveContext, value: String, file: PsiFile): OCDFAValue? {
    val parser = OCDFAValueParser()
    // Symbols that are neither declarators nor functions give null, so their values are dropped.
    if (symbol is OCDeclaratorSymbol) {
      val resolvedType = symbol.getResolvedType(ctx)
      return parser.parseOrNull(resolvedType, value, file)
    } else if (symbol is OCFunctionSymbol) {
      // For a function symbol the value is parsed as the function's return type, resolved in the
      // element's context.
      val type = symbol.type.getReturnType().resolve(ctx)
      return parser.parseOrNull(type, value, file)
    }
    return null
  }

  companion object {
    private val LOG = Logger.getInstance(OCDFAQuickDocRawResult::class.java)
  }
}
