// Stand-in for the IDE platform's JpsFileEntitySource: entities stored in a project configuration file.
package com.intellij.platform.workspace.jps

import com.intellij.platform.workspace.storage.EntitySource

abstract class JpsFileEntitySource : EntitySource
