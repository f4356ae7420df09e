package com.jetbrains.cidr.lang.dfa

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.psi.OCStructuredBindingDeclaration
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCStructType
import com.jetbrains.cidr.lang.types.OCType

/** Helpers of the data-flow inspection: values as the code writes them, declarations of elements. */
object OCDFAUtils {
  /** [value] written as a constant of [type]: true/false for bool, a character literal for char, else the number. */
  @JvmStatic
  fun getTypeConstant(type: OCType?, value: Number, context: OCResolveContext, file: PsiFile): String = when {
    // Bool is tested before char. Any non-zero value is true. A char shows as a literal only in
    // 32..126 (65 gives 'A'); others stay numbers.
    OCIntType.isBool(type, context) -> if (value.toLong() != 0L) "true" else "false"
    (type?.resolve(context) as? OCIntType)?.isChar == true && value.toInt() in 32..126 -> "'${value.toInt().toChar()}'"
    else -> value.toString()
  }

  /** The constant of the enum [type] that has [value], if one has. */
  @JvmStatic
  fun getEnumField(type: OCStructType, value: Int, file: PsiFile): OCSymbol? = type.getSymbol().enumConstants[value]

  /** The structured binding declaration [element] is a name of, if it is one. */
  @JvmStatic
  fun getBindingDeclaration(element: PsiElement): PsiElement? = PsiTreeUtil.getParentOfType(element, OCStructuredBindingDeclaration::class.java, true)
}
