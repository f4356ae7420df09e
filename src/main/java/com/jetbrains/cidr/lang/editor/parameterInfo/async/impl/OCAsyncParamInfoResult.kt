/*
 * Packages a document offset and a list of candidate signatures as one parameter-info result. Each
 * signature is rendered into the UI context only when asked for by index.
 */
package com.jetbrains.cidr.lang.editor.parameterInfo.async.impl

import com.intellij.lang.parameterInfo.ParameterInfoUIContext
import com.jetbrains.cidr.lang.editor.parameterInfo.async.OCAsyncParamInfoModel
import com.jetbrains.cidr.lang.editor.parameterInfo.async.SignatureInfo

data class OCAsyncParamInfoResult(private val offset: Int, val signatures: List<SignatureInfo>)
  : OCAsyncParamInfoModel.Result {
  override fun getOffset(): Int {
    return this.offset
  }

  override fun getSize(): Int {
    return this.signatures.size
  }

  override fun applyTo(idx: Int, uiContext: ParameterInfoUIContext): String {
    // Indexes outside the list fail at once with a message giving both index and size; for three
    // signatures, valid idx runs from 0 to 2.
    if (idx < 0 || idx >= signatures.size) throw IndexOutOfBoundsException("idx = $idx, signatures.size = ${signatures.size}")
    val signatureInfo = this.signatures[idx]
    return uiContext.setupUIComponentPresentation(signatureInfo.text,
        signatureInfo.highlightStartOffset,
        signatureInfo.highlightEndOffset,
        signatureInfo.isDisabled,
        signatureInfo.getStrikeout(),
        signatureInfo.isDisabledBeforeHighlight,
        signatureInfo.backgroundColor ?: uiContext.defaultParameterColor)
  }
}
