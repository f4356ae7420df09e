/*
 * Attaches an embedded draft-7 JSON schema to files named .clang-tidy. It picks the dark or light
 * schema resource from the current editor colour scheme each time the schema file is requested.
 * The display name is looked up lazily in the message bundle and returned by both name getters.
 */
package com.jetbrains.clangConfig.clangTidy.language

import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.clangConfig.messages.ClangConfigBundle
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory
import com.jetbrains.jsonSchema.extension.SchemaType
import com.jetbrains.jsonSchema.impl.JsonSchemaVersion

internal object ClangTidySchemaProvider : JsonSchemaFileProvider {

    private val ourPresentableName: String by lazy { ClangConfigBundle.message("clang.tidy.schema.name") }

    /**
     * Only the file name is compared, case-sensitively, so a .clang-tidy file in any directory
     * matches, but names such as .clang-tidy.yaml do not.
     */
    override fun isAvailable(file: VirtualFile) = ".clang-tidy" == file.name

    override fun getName() = ourPresentableName

    override fun getSchemaFile(): VirtualFile? {
        return JsonSchemaProviderFactory.getResourceFile(javaClass,
                "/schemas/" + if (EditorColorsManager.getInstance().isDarkEditor) "clangtidyDark.json" else "clangtidy.json")
    }

    override fun getSchemaType() = SchemaType.embeddedSchema

    override fun isUserVisible() = false

    override fun getSchemaVersion() = JsonSchemaVersion.SCHEMA_7

    override fun getPresentableName() = ourPresentableName

}
