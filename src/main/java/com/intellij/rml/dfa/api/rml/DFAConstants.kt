package com.intellij.rml.dfa.api.rml

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/** Constants the analyses and the IDE agree on. */
object DFAConstants {
  const val trueValue = "true"
  const val falseValue = "false"
  const val placeholder = "placeholder"
  const val positiveInf = "+inf"
  const val negativeInf = "-inf"
  const val unknownConst = "unknown const"
  const val nullPointer = "0"
}

/** The constant standing for a value the analysis does not know. */
@get:JvmName("unknownConstOf")
val ExpressionBuilder.unknownConst: C get() = const<C>(DFAConstants.unknownConst)

fun getUnknownConst(builder: ExpressionBuilder): C = builder.unknownConst

/**
 * This extension and getUnknownConst(builder) would both compile to a static
 * getUnknownConst(ExpressionBuilder); the JVM name keeps them apart.
 */
@JvmName("getUnknownConstIn")
fun ExpressionBuilder.getUnknownConst(): C = unknownConst

/** The null pointer constant. */
val ExpressionBuilder.nullPointer: C get() = const<C>(DFAConstants.nullPointer)
