/*
 * Hands the JSON schema framework the one shared clang-tidy schema provider, the same object for
 * every project.
 */
package com.jetbrains.clangConfig.clangTidy.language

import com.intellij.openapi.project.Project
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory

internal class ClangTidyJsonSchemaProviderFactory : JsonSchemaProviderFactory {
    override fun getProviders(project: Project): List<ClangTidySchemaProvider> {
        return listOf(ClangTidySchemaProvider)
    }
}
