// Stand-in for the IDE platform's ClasspathStorage: records which storage keeps a module's roots.
package com.intellij.openapi.roots.impl.storage

import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.Key

object ClasspathStorage {
  @JvmField
  val STORAGE_TYPE: Key<String> = Key.create("classpath storage type")

  @JvmStatic
  fun setStorageType(rootManager: ModuleRootManager, storageId: String) = rootManager.module.putUserData(STORAGE_TYPE, storageId)
}
