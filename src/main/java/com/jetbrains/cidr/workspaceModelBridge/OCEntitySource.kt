package com.jetbrains.cidr.workspaceModelBridge

import com.intellij.platform.workspace.storage.EntitySource

/** Entities the C/C++ support writes into the workspace model. */
interface OCEntitySource : EntitySource
