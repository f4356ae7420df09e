package com.jetbrains.cidr.lang.workspace

/** What a workspace client saves besides its configurations: the key of the client that made them. */
data class WorkspaceData(val clientKey: String)
