// Stand-in for the IDE platform's DummyParentEntitySource: the source of an entity whose parent is not yet known.
package com.intellij.platform.workspace.storage

object DummyParentEntitySource : EntitySource
