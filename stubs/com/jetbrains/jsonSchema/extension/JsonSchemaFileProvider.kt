// Stand-in for the IDE's JSON-schema plug-in API: gives the schema that applies to the files it accepts.
package com.jetbrains.jsonSchema.extension

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.jsonSchema.impl.JsonSchemaVersion

interface JsonSchemaFileProvider {
  fun isAvailable(file: VirtualFile): Boolean

  fun getName(): String

  fun getSchemaFile(): VirtualFile?

  fun getSchemaType(): SchemaType

  fun getSchemaVersion(): JsonSchemaVersion

  fun isUserVisible(): Boolean = true

  fun getPresentableName(): String = getName()
}
