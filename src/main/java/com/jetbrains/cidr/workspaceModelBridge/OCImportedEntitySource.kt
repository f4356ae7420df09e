package com.jetbrains.cidr.workspaceModelBridge

/** Roots and libraries imported from the project's workspaces. */
object OCImportedEntitySource : OCEntitySource
