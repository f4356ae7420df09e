// Stand-in for the IDE platform's JpsImportedEntitySource: entities imported from an external build system.
package com.intellij.platform.workspace.jps

import com.intellij.platform.workspace.storage.EntitySource

data class JpsImportedEntitySource(val internalFile: JpsFileEntitySource, val externalSystemId: String, val storedExternally: Boolean) : EntitySource
