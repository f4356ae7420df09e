/*
 * Reads the project's PSI modification counter from clangd's IDE facade, and gives 0 when the
 * language service has not started.
 */
@file:JvmName("OCTimestampValueProviderBaseKt")

package com.jetbrains.cidr.lang.dfa.stateProvider

import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider

fun getModificationStamp(file: PsiFile) : Long{
    return ClangLanguageServiceProvider.getIfStarted(file.getProject())?.clangIdeFacade?.let{ ideFacade ->
        ideFacade.getPsiModificationCounter(file.getProject())
    } ?: 0
}
