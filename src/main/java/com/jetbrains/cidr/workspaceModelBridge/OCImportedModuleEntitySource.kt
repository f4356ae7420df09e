package com.jetbrains.cidr.workspaceModelBridge

import com.intellij.platform.workspace.jps.JpsFileEntitySource

/** The module the C/C++ support created, stored in the .iml file of [internalSource]. */
data class OCImportedModuleEntitySource(val internalSource: JpsFileEntitySource) : OCEntitySource
