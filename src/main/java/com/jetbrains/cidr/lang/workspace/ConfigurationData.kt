package com.jetbrains.cidr.lang.workspace

import com.jetbrains.cidr.lang.OCLanguageKind

/** A resolve configuration as saved: its settings by default, by language and by source file. */
data class ConfigurationData(val id: String,
                             val configName: String,
                             val variant: OCVariant?,
                             val displayName: String,
                             val fileSeparators: String,
                             val defaultCompilerSettings: CompilerSettingsData,
                             val languagesData: Map<OCLanguageKind, CompilerSettingsData>,
                             val sourcesData: Map<OCWorkspaceFilePointers.FilePointer, SourceData>,
                             val calculatedEnabledLanguages: Set<OCLanguageKind>?)
