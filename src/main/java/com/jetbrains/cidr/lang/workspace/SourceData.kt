/*
 * Pairs a source file's language kind with its compiler settings data.
 */
package com.jetbrains.cidr.lang.workspace

import com.jetbrains.cidr.lang.OCLanguageKind

data class SourceData(val languageKind: OCLanguageKind, val compilerSettings: CompilerSettingsData)
