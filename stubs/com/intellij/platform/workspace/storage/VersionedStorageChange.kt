// Stand-in for the IDE platform's VersionedStorageChange: the workspace model before and after a change.
package com.intellij.platform.workspace.storage

class VersionedStorageChange(val storageBefore: EntityStorage, val storageAfter: EntityStorage)
