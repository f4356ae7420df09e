// Stand-in for the IDE platform's WorkspaceModelChangeListener: told of each change of the workspace model.
package com.intellij.platform.backend.workspace

import com.intellij.platform.workspace.storage.VersionedStorageChange

interface WorkspaceModelChangeListener {
  fun changed(event: VersionedStorageChange)
}
