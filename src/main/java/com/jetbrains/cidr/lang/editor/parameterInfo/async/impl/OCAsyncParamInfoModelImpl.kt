/*
 * Holds a logger private to this file, under a fixed category name.
 */
package com.jetbrains.cidr.lang.editor.parameterInfo.async.impl

import com.intellij.openapi.diagnostic.Logger

private val LOG: Logger = Logger.getInstance("com.jetbrains.cidr.lang.editor.parameterInfo.async.OCAsyncParameterInfoModelImpl")
