/*
 * Turns analysis results, given as strings or numbers, into typed values. The string path tries
 * special markers first, then kinds chosen by the expected type (numeric, pointer, enum). Last, it
 * reads the string as a location and looks up the PSI element there. Each helper returns null when
 * its case does not apply, and the callers chain them with elvis, so the order of each chain
 * decides which kind wins.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.rml.dfa.api.rml.DFAConstants
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.locatePsiElement
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter
import com.jetbrains.cidr.lang.dfa.OCDFAUtils
import com.jetbrains.cidr.lang.psi.OCCppNewExpression
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.psi.OCLiteralExpression
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.types.OCArrayType
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCNumericType
import com.jetbrains.cidr.lang.types.OCStructType
import com.jetbrains.cidr.lang.types.OCType

class OCDFAValueParser {
    /**
     * Uses the converter of the running clangd service when one has started, and otherwise a new
     * default converter.
     */
    private fun getUrlConverter(project: Project): ClangUrlConverter {
        return ClangLanguageServiceProvider.getIfStarted(project)?.urlConverter ?: ClangUrlConverter()
    }

    /**
     * Returns null only when no step matches; a string equal to the unknown constant becomes
     * OCDFAUnknownValue whatever the type.
     */
    fun parseOrNull(type: OCType, value: String, file: PsiFile): OCDFAValue? {
        return parseSpecialOrNull(value)
            ?: parseNumberValueOrNull(type, value, file)
            ?: parsePSIOrNull(value, file)
    }

    /**
     * Numbers that OCDFANumber cannot represent give null at once. Numeric types are tried before
     * pointers and enums.
     */
    fun parseNumberValueOrNull(type: OCType, number: Number, file: PsiFile): OCDFANumberValue? {
        val ppn = OCDFANumber.fromNumber(number) ?: return null

        return parseNumericFiniteValue(type, ppn, file)
            ?: parseNullptrOrNull(type, number, OCResolveContext.forPsi(file))
            ?: parseEnumOrNull(number, type, file)
    }

    private fun parseNumberValueOrNull(type: OCType, value: String, file: PsiFile): OCDFANumberValue? {
        return parseNumericValueOrNull(type, value, file)
            ?: parseNullptrOrNull(type, value, OCResolveContext.forPsi(file))
            ?: parseEnumOrNull(value, type, file)
    }

    private fun parseNumericValueOrNull(type: OCType, value: String, file: PsiFile): OCDFANumberValue? {
        if (type !is OCNumericType) {
            return null
        }
        // The infinity markers are checked before number parsing, since they are not numeric text.
        if (value == DFAConstants.negativeInf) {
            return OCDFANegativeInfValue(type)
        }
        if (value == DFAConstants.positiveInf) {
            return OCDFAPositiveInfValue(type)
        }
        val number = OCDFANumber.parseOrNull(value) ?: return null
        return parseNumericFiniteValue(type, number, file)
    }

    /**
     * Non-numeric types give null, so the caller moves on to the pointer and enum steps.
     */
    private fun parseNumericFiniteValue(type: OCType, number: OCDFANumber, file: PsiFile): OCDFANumberValue? {
        if (type !is OCNumericType) {
            return null
        }
        // Only integer types holding Long or Int numbers may become bool or char values, and any
        // other numeric pairing becomes a plain finite number.
        if (type is OCIntType && (number is OCDFALong || number is OCDFAInt)) {
            val asLong = number.toLong()
            return parseBoolOrNull(asLong, type, OCResolveContext.forPsi(file))
                ?: parseCharOrNull(number, type)
                ?: OCDFAFiniteNumberValue(number, type)
        }
        return OCDFAFiniteNumberValue(number, type)
    }

    private fun parseEnumOrNull(value: String, type: OCType, file: PsiFile): OCDFAEnumValue? {
        // Text that is not a valid Int, such as "3.5" or a value beyond Int range, gives null.
        return parseEnumOrNull(value.toIntOrNull() ?: return null, type, file)
    }

    private fun parseEnumOrNull(number: Number, type: OCType, file: PsiFile): OCDFAEnumValue? {
        // Only an Int number passes, so a Long holding a small value still gives null here.
        if (type !is OCStructType || !type.isEnum || number !is Int) {
            return null
        }
        // Gives null when the enum has no field for this number; otherwise the field's name is
        // kept with the number.
        val enumField = OCDFAUtils.getEnumField(type, number, file) ?: return null
        return OCDFAEnumValue(enumField.name, number)
    }

    private fun parseBoolOrNull(number: Long, type: OCIntType, context: OCResolveContext): OCDFABoolValue? {
        if (!OCIntType.isBool(type, context)) {
            return null
        }
        // Any nonzero number means true; for example, 2 becomes true and 0 becomes false.
        return OCDFABoolValue(number != 0.toLong(), type, context)
    }

    private fun parseCharOrNull(value: OCDFANumber, type: OCIntType): OCDFACharValue? {
        if (value !is OCDFAInt || !type.isChar) {
            return null
        }
        // Negative codes and control characters stay plain numbers; for example, 65 becomes a char
        // value but 10 does not.
        if (value.number < 0 || Character.isISOControl(value.number.toChar())) {
            return null
        }
        return OCDFACharValue(value.number)
    }

    private fun parseNullptrOrNull(type: OCType, value: String, context: OCResolveContext): OCDFANullptrValue? {
        if (!type.isPointer() || value != DFAConstants.nullPointer) {
            return null
        }
        return OCDFANullptrValue(type, context)
    }

    private fun parseNullptrOrNull(type: OCType, number: Number, context: OCResolveContext): OCDFANullptrValue? {
        if (!type.isPointer() || number != 0) {
            return null
        }
        return OCDFANullptrValue(type, context)
    }

    /**
     * The string is read as a URI naming a source location, and the result is null if no PSI
     * element is found there.
     */
    private fun parsePSIOrNull(value: String, file: PsiFile): OCDFAPSIValue? {
        val project = file.getProject()
        val uri = value
        val psi = locatePsiElement(uri, project, getUrlConverter(project)) ?: return null

        // The new-expression check looks at the element itself, while the literal and array checks
        // look at its parent, and literals are tried before arrays.
        return parseAllocOrNull(psi)
            ?: parseLiteralOrNull(psi)
            ?: parseStaticArrayOrNull(psi)
    }

    private fun parseAllocOrNull(psi: PsiElement): OCDFAAllocationValue? {
        if (psi !is OCCppNewExpression) {
            return null
        }
        return OCDFAAllocationValue(psi)
    }

    private fun parseStaticArrayOrNull(psi: PsiElement): OCDFAStaticArrayValue? {
        // Needs a parent declarator whose symbol resolves to an array type in the element's
        // context, and any failed step gives null.
        val declarator = psi.getParent() as? OCDeclarator ?: return null
        val symbol = declarator.getSymbol() ?: return null
        val type = symbol.getResolvedType(OCResolveContext.forPsi(psi)) as? OCArrayType ?: return null
        return OCDFAStaticArrayValue(declarator, type)
    }

    private fun parseLiteralOrNull(psi: PsiElement): OCDFALiteralValue? {
        val literal = psi.getParent() as? OCLiteralExpression ?: return null
        return OCDFALiteralValue(literal)
    }

    private fun parseSpecialOrNull(value: String): OCDFASpecialValue? {
        // The unknown constant is checked before the empty string.
        return parseUnknownOrNull(value)
            ?: parseEmptyStrOrNull(value)
    }

    private fun parseUnknownOrNull(value: String): OCDFAUnknownValue? {
        if (value == DFAConstants.unknownConst) {
            return OCDFAUnknownValue
        }
        return null
    }

    private fun parseEmptyStrOrNull(value: String): OCDFAEmptyStrValue? {
        if (value == "") {
            return OCDFAEmptyStrValue
        }
        return null
    }
}
