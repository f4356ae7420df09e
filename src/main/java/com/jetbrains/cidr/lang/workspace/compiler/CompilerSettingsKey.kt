package com.jetbrains.cidr.lang.workspace.compiler

import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import java.io.File

/** What a compiler's predefined macros and features depend on: the compiler, the language and the switches. */
data class CompilerSettingsKey(val compilerKind: OCCompilerKind, val executable: File, val languageKind: OCLanguageKind, val switches: CidrCompilerSwitches)
