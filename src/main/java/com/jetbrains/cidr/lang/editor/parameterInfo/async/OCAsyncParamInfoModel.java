package com.jetbrains.cidr.lang.editor.parameterInfo.async;

import com.intellij.lang.parameterInfo.ParameterInfoUIContext;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter info computed off the UI thread (from clangd's signature help).
 */
public interface OCAsyncParamInfoModel {
  /** The signatures found for the call at an offset; each fills a row of the popup. */
  interface Result {
    int getOffset();

    /**
     * The number of signatures, one per popup row; applyTo takes an idx from 0 up to this minus
     * one.
     */
    int getSize();

    @NotNull String applyTo(int idx, @NotNull ParameterInfoUIContext uiContext);
  }
}
