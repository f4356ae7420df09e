/*
 * Holds a signature label and its parameter ranges; both getters return -1 unless activeParam
 * indexes an existing range.
 */
package com.jetbrains.cidr.lang.daemon.clang.parameterinfo

data class SignatureHelpUI(
  var label: String,
  var activeParam: Int,
  var paramHighlightings: List<ParameterHighlightingRange>
) {
  /**
   * With two ranges, activeParam 2 gives -1.
   */
  val highlightingStart get() = if (activeParam in paramHighlightings.indices) paramHighlightings[activeParam].start else -1
  val highlightingEnd get() = if (activeParam in paramHighlightings.indices) paramHighlightings[activeParam].end else -1
}
