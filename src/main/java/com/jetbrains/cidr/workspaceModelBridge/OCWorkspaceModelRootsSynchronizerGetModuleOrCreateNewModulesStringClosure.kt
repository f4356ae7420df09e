package com.jetbrains.cidr.workspaceModelBridge

import com.intellij.openapi.module.Module

// Describes a module together with its type name
internal object OCWorkspaceModelRootsSynchronizerGetModuleOrCreateNewModulesStringClosure : (Module) -> CharSequence {
    /**
     * Output is the module's toString(), a space, then "type=" and its type name.
     */
    override fun invoke(it: Module): CharSequence = "$it type=${it.moduleTypeName}"
}
