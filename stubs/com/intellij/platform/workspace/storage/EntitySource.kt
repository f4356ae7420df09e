// Stand-in for the IDE platform's workspace-model EntitySource: where an entity comes from (a file, an import, a plug-in).
package com.intellij.platform.workspace.storage

interface EntitySource
