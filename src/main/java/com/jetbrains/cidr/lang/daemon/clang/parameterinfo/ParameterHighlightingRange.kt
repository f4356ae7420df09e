package com.jetbrains.cidr.lang.daemon.clang.parameterinfo

/** Where a parameter stands in a signature's label: [start, end). */
data class ParameterHighlightingRange(val start: Int, val end: Int)
