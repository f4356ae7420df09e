// Stand-in for the IDE platform's ModuleType: a kind of module, by id.
package com.intellij.openapi.module

class ModuleType(val id: String)
