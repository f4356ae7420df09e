package com.intellij.rml.dfa.summaries

/** The engine failed on the input: not a time or memory limit, a fault of the analyses or of the tuples. */
class DFAInternalException(message: String, cause: Throwable?) : RuntimeException(message, cause)
