// Stand-in for the IDE's JSON-schema service and its YAML compliance check: finds the schema that the registered
// JavaScript.JsonSchema.ProviderFactory extensions give a file, and checks the file's YAML documents against it
// (snakeyaml reads the YAML, everit-json-schema validates).
package com.jetbrains.jsonSchema.ide

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory
import org.everit.json.schema.ValidationException
import org.everit.json.schema.loader.SchemaLoader
import org.json.JSONObject
import org.json.JSONTokener
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.error.YAMLException

class JsonSchemaService(private val project: Project) {
  fun getSchemaProvider(file: VirtualFile): JsonSchemaFileProvider? =
    ExtensionPointName<JsonSchemaProviderFactory>("JavaScript.JsonSchema.ProviderFactory").extensionList
      .flatMap { it.getProviders(project) }
      .firstOrNull { it.isAvailable(file) }

  /** The problems found in [file], one message each; none when no schema applies. */
  fun validate(file: VirtualFile): List<String> {
    val schemaFile = getSchemaProvider(file)?.getSchemaFile() ?: return emptyList()
    val schema = SchemaLoader.load(JSONObject(JSONTokener(String(schemaFile.contentsToByteArray()))))
    val documents = try {
      Yaml().loadAll(String(file.contentsToByteArray())).filterNotNull()
    }
    catch (e: YAMLException) {
      return listOf(e.message.orEmpty())
    }
    return documents.flatMap { document ->
      try {
        schema.validate(JSONObject.wrap(document))
        emptyList()
      }
      catch (e: ValidationException) {
        e.allMessages
      }
    }
  }
}
