/*
 * Attaches an embedded draft-7 JSON schema to clang-format configuration files. isAvailable
 * chooses the files: real clang-format configs, plus in-memory YAML files whose names start with
 * the localized title text. getSchemaFile then loads a light or dark resource variant. The display
 * name is read from the message bundle once and shared by getName and getPresentableName.
 */
package com.jetbrains.clangConfig.clangFormat.language

import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.clangConfig.ClangConfigFileUtils
import com.jetbrains.clangConfig.messages.ClangConfigBundle
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory
import com.jetbrains.jsonSchema.extension.SchemaType
import com.jetbrains.jsonSchema.impl.JsonSchemaVersion
import org.jetbrains.yaml.YAMLFileType

object ClangFormatSchemaProvider : JsonSchemaFileProvider {

    private val ourPresentableName: String by lazy { ClangConfigBundle.message("cf.schema.name") }

    override fun isAvailable(file: VirtualFile): Boolean {
        // Also covers in-memory YAML views titled as the effective clang-format configuration
        return ClangConfigFileUtils.isClangFormatConfig(file)
                || (file is LightVirtualFile
                && FileTypeRegistry.getInstance().isFileOfType(file, YAMLFileType.YML)
                && file.name.startsWith(ClangConfigBundle.message("cf.title.actual.clang.format", "")))
    }

    override fun getName() = ourPresentableName

    override fun getSchemaFile(): VirtualFile? {
        // The colour scheme is checked on each call, so the resource matches whichever light or
        // dark scheme is active when the schema is requested.
        return JsonSchemaProviderFactory.getResourceFile(javaClass,
                "/schemas/" + if (EditorColorsManager.getInstance().isDarkEditor) "clangformatDark.json" else "clangformat.json")
    }

    /**
     * Kept out of the schema choices shown to users, so files get it only by matching isAvailable.
     */
    override fun isUserVisible() = false

    override fun getSchemaType() = SchemaType.embeddedSchema

    override fun getSchemaVersion() = JsonSchemaVersion.SCHEMA_7

    override fun getPresentableName() = ourPresentableName

}
