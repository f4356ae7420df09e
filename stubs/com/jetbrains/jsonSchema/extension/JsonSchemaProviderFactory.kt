// Stand-in for the IDE's JSON-schema plug-in API: the extension (JavaScript.JsonSchema.ProviderFactory) that lists a plug-in's schema providers.
package com.jetbrains.jsonSchema.extension

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile

interface JsonSchemaProviderFactory {
  fun getProviders(project: Project): List<JsonSchemaFileProvider>

  companion object {
    /** The schema shipped as a class-path resource of [baseClass], as an in-memory file. */
    @JvmStatic
    fun getResourceFile(baseClass: Class<*>, resourcePath: String): VirtualFile? =
      baseClass.getResource(resourcePath)?.let { LightVirtualFile(resourcePath.substringAfterLast('/'), it.readText()) }
  }
}
