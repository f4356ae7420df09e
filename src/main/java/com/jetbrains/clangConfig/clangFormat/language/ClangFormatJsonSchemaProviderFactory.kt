/*
 * Registers the one shared clang-format schema provider object with the JSON schema framework and
 * returns it for every project.
 */
package com.jetbrains.clangConfig.clangFormat.language

import com.intellij.openapi.project.Project
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory

internal class ClangFormatJsonSchemaProviderFactory : JsonSchemaProviderFactory {

    override fun getProviders(project: Project): List<ClangFormatSchemaProvider> {
        return listOf(ClangFormatSchemaProvider)
    }
}
