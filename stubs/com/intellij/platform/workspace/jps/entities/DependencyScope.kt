// Stand-in for the IDE platform's DependencyScope.
package com.intellij.platform.workspace.jps.entities

enum class DependencyScope { COMPILE, TEST, RUNTIME, PROVIDED }
