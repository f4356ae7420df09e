/*
 * Turns a value reported for a typed expression, given as text or as a number, into an OCDFAValue,
 * or into null when no form fits. parseOrNull first tries fixed marker strings, then number-based
 * forms chosen by the target type, and then treats the text as a source location and inspects the
 * code element found there. Number-based forms are tried in this order: finite or infinite
 * numerics, null pointers, then enum constants. The first non-null result wins. The class keeps no
 * state, and each call resolves types against the given file.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.locatePsiElement
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter
import com.jetbrains.cidr.lang.dfa.contextSensitive.OCDFAUtils
import com.jetbrains.cidr.lang.psi.OCCppNewExpression
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.psi.OCLiteralExpression
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.types.OCArrayType
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCNumericType
import com.jetbrains.cidr.lang.types.OCStructType
import com.jetbrains.cidr.lang.types.OCType

/*
 * Parses DFA values from their string or numeric form
 */
internal class OCDFAValueParser {
  private fun getUrlConverter(project: Project): ClangUrlConverter =
    ClangLanguageServiceProvider.getIfStarted(project).urlConverter

  /**
   * Order matters: the "unknown const" and empty markers must be caught before number parsing, and
   * the location lookup runs only when no typed form matches.
   */
  fun parseOrNull(type: OCType, value: String, file: PsiFile): OCDFAValue? =
    parseSpecialOrNull(value) ?: parseNumberValueOrNull(type, value, file) ?: parsePSIOrNull(value, file)

  /**
   * Returns null when OCDFANumber.fromNumber rejects the number. Otherwise, for example, the
   * number 0 with a pointer type is not numeric, so it falls through to a null-pointer value.
   */
  fun parseNumberValueOrNull(type: OCType, number: Number, file: PsiFile): OCDFANumberValue? {
    val ppn = OCDFANumber.fromNumber(number) ?: return null
    return parseNumericFiniteValue(type, ppn, file) ?: parseNullptrOrNull(type, number, OCResolveContext.forPsi(file))
    ?: parseEnumOrNull(number, type, file)
  }

  private fun parseNumberValueOrNull(type: OCType, value: String, file: PsiFile): OCDFANumberValue? =
    parseNumericValueOrNull(type, value, file) ?: parseNullptrOrNull(type, value, OCResolveContext.forPsi(file))
    ?: parseEnumOrNull(value, type, file)

  /**
   * Non-numeric types yield null so the caller moves on to the pointer and enum checks. Text that
   * OCDFANumber cannot parse makes the whole function return null.
   */
  private fun parseNumericValueOrNull(type: OCType, value: String, file: PsiFile): OCDFANumberValue? {
    if (type !is OCNumericType) return null
    return when (value) {
      "-inf" -> OCDFANegativeInfValue(type)
      "+inf" -> OCDFAPositiveInfValue(type)
      else -> parseNumericFiniteValue(type, OCDFANumber.parseOrNull(value) ?: return null, file)

    }
  }

  private fun parseNumericFiniteValue(type: OCType, number: OCDFANumber, file: PsiFile): OCDFANumberValue? {
    if (type !is OCNumericType) return null
    // Only integral numbers on integer types are checked for bool or char. Floating-point numbers,
    // or any non-integer type, become plain finite values.
    return if (type is OCIntType && (number is OCDFALong || number is OCDFAInt))
      // For a bool type, 2 gives true and 0 gives false. For a char type, 65 becomes a char value,
      // while 10 fails the control-character test and stays a finite number.
      parseBoolOrNull(number.toLong(), type, OCResolveContext.forPsi(file)) ?: parseCharOrNull(number, type)
      ?: OCDFAFiniteNumberValue(number, type)
    else OCDFAFiniteNumberValue(number, type)
  }

  private fun parseEnumOrNull(value: String, type: OCType, file: PsiFile): OCDFAEnumValue? {
    // Text such as "3" becomes 3, while "3.5" or "x" gives null.
    return value.toIntOrNull()?.let {
      parseEnumOrNull(it, type, file)
    }
  }

  private fun parseEnumOrNull(number: Number, type: OCType, file: PsiFile): OCDFAEnumValue? {
    // Only Int values on enum types are looked up, and a value with no matching enumerator yields
    // null.
    if (type !is OCStructType || !type.isEnum || number !is Int) return null
    val enumField = OCDFAUtils.getEnumField(type, number, file) ?: return null
    return OCDFAEnumValue(enumField.name, number)
  }

  private fun parseBoolOrNull(number: Long, type: OCIntType, context: OCResolveContext): OCDFABoolValue? =
    if (OCIntType.isBool(type, context)) OCDFABoolValue(number != 0L, type, context) else null

  private fun parseCharOrNull(value: OCDFANumber, type: OCIntType) =
    if (value is OCDFAInt && type.isChar && value.number.toInt() >= 0 && !Character.isISOControl(value.number.toInt().toChar()))
      OCDFACharValue(value.number)
    else null

  /**
   * Only the exact text "0" counts as a null pointer, and only for pointer types.
   */
  private fun parseNullptrOrNull(type: OCType, value: String, context: OCResolveContext): OCDFANullptrValue? =
    if (type.isPointer && value == "0") OCDFANullptrValue(type, context) else null

  private fun parseNullptrOrNull(type: OCType, number: Number, context: OCResolveContext): OCDFANullptrValue? =
    if (type.isPointer && number == 0) OCDFANullptrValue(type, context) else null

  /**
   * The text is treated as a location, which locatePsiElement maps to a code element using the
   * clangd URL converter. If no element is found, the result is null.
   */
  private fun parsePSIOrNull(value: String, file: PsiFile): OCDFAPSIValue? {
    val psi = locatePsiElement(value, file.project, getUrlConverter(file.project)) ?: return null
    // A new expression is matched on the element itself, while literals and array declarators are
    // matched on its parent. The first match wins.
    return parseAllocOrNull(psi) ?: parseLiteralOrNull(psi) ?: parseStaticArrayOrNull(psi)
  }

  private fun parseAllocOrNull(psi: PsiElement): OCDFAAllocationValue? {
    val expression = psi as? OCCppNewExpression
    return expression?.let { OCDFAAllocationValue(it) }
  }

  // Matches a declarator whose resolved type is an array
  private fun parseStaticArrayOrNull(psi: PsiElement): OCDFAStaticArrayValue? {
    // The located element is not the declarator itself; its direct parent must be one. A missing
    // symbol or a non-array resolved type gives null.
    val declarator = psi.parent as? OCDeclarator ?: return null
    val symbol = declarator.symbol ?: return null
    val type = symbol.getResolvedType(OCResolveContext.forPsi(psi)) as? OCArrayType ?: return null
    return OCDFAStaticArrayValue(declarator, type)
  }

  private fun parseLiteralOrNull(psi: PsiElement): OCDFALiteralValue? {
    val expression = psi.parent as? OCLiteralExpression
    return expression?.let { OCDFALiteralValue(it) }
  }

  /**
   * Text that matches neither marker gives null, so parseOrNull goes on to the other forms.
   */
  private fun parseSpecialOrNull(value: String): OCDFASpecialValue? =
    parseUnknownOrNull(value) ?: parseEmptyStrOrNull(value)

  private fun parseUnknownOrNull(value: String): OCDFAUnknownValue? = if (value == "unknown const")
    OCDFAUnknownValue else null

  private fun parseEmptyStrOrNull(value: String): OCDFAEmptyStrValue? = if (value == "")
    OCDFAEmptyStrValue else null
}
