/*
 * Singleton special value, so one shared instance serves every use.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

object OCDFAEmptyStrValue : OCDFASpecialValue
