package com.jetbrains.cidr.workspaceModelBridge

import com.intellij.platform.workspace.jps.JpsFileEntitySource

/** A module loaded before its workspace, stored in the .iml file of [internalSource]. */
data class OCEntityDummyModuleSource(val internalSource: JpsFileEntitySource) : OCEntitySource
