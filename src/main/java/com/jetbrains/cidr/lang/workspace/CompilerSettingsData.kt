package com.jetbrains.cidr.lang.workspace

import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSettingsKey
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerFeatures
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath

/** Compiler settings as saved; what is null is taken from the settings above (the language's, then the configuration's). */
data class CompilerSettingsData(val compiler: CompilerData?,
                                val compilerSwitches: CidrCompilerSwitches?,
                                val headersSearchPaths: List<HeadersSearchPath>?,
                                val preprocessorDefines: List<String>?,
                                val compilerFeatures: Map<OCCompilerFeatures.Type<*>, Any>?,
                                val cacheKey: CompilerSettingsKey?)
