/*
 * Saves and loads a workspace state, a WorkspaceData paired with its ConfigurationData list,
 * through Kryo over 64 KiB fast stream buffers. registerSerializers sets up how each involved type
 * is written, using hand-written serializers for configurations and sources, singleton serializers
 * for language and compiler kinds, and closure classes for the rest. readStateData sets
 * readContext for the length of one read so that nested serializers can turn stored URLs back into
 * file pointers, and clears it afterwards. Each field is written and read back in the same fixed
 * order.
 */
package com.jetbrains.cidr.lang.workspace

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.FastInput
import com.esotericsoftware.kryo.io.FastOutput
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.OCLanguageKindProvider
import com.jetbrains.cidr.lang.OCLanguageStandard
import com.jetbrains.cidr.lang.symbols.symtable.serialization.OCSerializer
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSettingsKey
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerFeatures
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class OWorkspaceSerializer @JvmOverloads constructor(val writeInStableOrder: Boolean = false) :
  OCSerializer() {

  /**
   * Non-null only while readStateData runs; the ConfigurationData reader dereferences it with !!,
   * so reading a configuration outside readStateData fails.
   */
  internal var readContext: ReadContext? = null

  @Throws(IOException::class)
  fun readStateData(
    input: InputStream,
    project: Project,
    filePointers: OCWorkspaceFilePointers
  ): Pair<WorkspaceData, List<ConfigurationData>> =
    FastInput(input, 65536).use {
      try {
        // Set before reading so that nested serializers can reach the project and the file
        // pointers.
        readContext = ReadContext(project, filePointers)
        @Suppress("UNCHECKED_CAST")
        kryo.readObject(it, Pair::class.java) as Pair<WorkspaceData, List<ConfigurationData>>
      }
      catch (e: Exception) {
        // Any failure, including a cast or null-dereference error, reaches callers as an
        // IOException.
        throw IOException(e)
      }
      finally {
        // Cleared even on failure, so a later read never sees this call's project or pointers.
        readContext = null
      }
    }

  @Throws(IOException::class)
  fun writeStateData(
    output: OutputStream,
    data: WorkspaceData,
    configurations: List<ConfigurationData>
  ) =
    FastOutput(output, 65536).use {
      try {
        // The pair is written with the same shape that readStateData casts back to.
        kryo.writeObject(it, Pair.create(data, configurations))
      }
      catch (e: Exception) {
        throw IOException(e)
      }
    }

  /**
   * Writes the language kind with a class tag, so null is allowed, and then the settings without a
   * tag; a reader must read them in this order and already know the settings type. The caller owns
   * and closes the output.
   */
  @Throws(IOException::class)
  fun writeCompilerSettingsDataDirectly(
    output: FastOutput,
    languageKind: OCLanguageKind?,
    data: CompilerSettingsData
  ) {
    try {
      kryo.writeClassAndObject(output, languageKind)
      kryo.writeObject(output, data)
    }
    catch (e: Exception) {
      throw IOException(e)
    }
  }

  override fun registerSerializers() {
    kryo.run {
      register(CLanguageKind::class.java)
      for (languageKind in OCLanguageKindProvider.getAllLanguageKinds()) {
        // CLanguageKind is registered by class above; every other kind gets a singleton
        // serializer, so reading returns that same instance.
        if (languageKind is CLanguageKind) continue // hardcoded

        registerSingletonSerializer { languageKind }
      }
      register(OCLanguageStandard::class.java)
      register(OCCompilerFeatures.Feature::class.java)
      register(OCCompilerFeatures.TypeSize::class.java)
      register(OCCompilerFeatures.Diagnostic::class.java)
      register(OCCompilerFeatures.DiagnosticLevel::class.java)
      registerSingletonSerializer { OCCompilerFeatures.LANGUAGE_STANDARD }
      // One singleton registration per compiler kind constant, so a kind reads back as that same
      // constant.
      for (compilerKind in OCCompilerKind.values()) {
        registerSingletonSerializer { compilerKind }
      }
      register(File::class.java, OWorkspaceSerializerRegisterSerializersClosure4())
      register(HeadersSearchPath::class.java, OWorkspaceSerializerRegisterSerializersClosure5())
      register(WorkspaceData::class.java, OWorkspaceSerializerRegisterSerializersClosure6())
      register(ConfigurationData::class.java, object : Serializer<ConfigurationData>() {
        override fun write(kryo: Kryo, output: Output, data: ConfigurationData) {
          // The write order here must match the read order below field for field, since Kryo
          // stores no field names.
          output.writeString(data.id)
          output.writeString(data.configName)
          kryo.writeClassAndObject(output, data.variant?.parts)
          output.writeString(data.displayName)
          output.writeString(data.fileSeparators)
          kryo.writeClassAndObject(output, data.defaultCompilerSettings)
          kryo.writeClassAndObject(output, data.languagesData)
          // Source keys are file pointers; only their URL strings are stored, and the reader
          // rebuilds pointers from them.
          val destination = data.sourcesData.mapKeys {
            it.key.url
          }
          kryo.writeClassAndObject(output, destination)
          // A null set throws here, and writeStateData surfaces that as an IOException.
          kryo.writeClassAndObject(output, data.calculatedEnabledLanguages!!)
        }

        override fun read(kryo: Kryo, input: Input, type: Class<ConfigurationData>): ConfigurationData {
          val id: String = input.readString()
          val configName: String = input.readString()
          // The parts are written with a class tag, so a missing variant round-trips as null and
          // yields no OCVariant.
          @Suppress("UNCHECKED_CAST") val variantParts = kryo.readClassAndObject(input) as List<String>?
          val variant: OCVariant? = if (variantParts != null) {
            OCVariant(variantParts)
          }
          else null
          val displayName: String = input.readString()
          val fileSeparators: String = input.readString()
          val defaultData = kryo.readClassAndObject(input) as CompilerSettingsData
          @Suppress("UNCHECKED_CAST") val languagesData = kryo.readClassAndObject(input) as Map<OCLanguageKind, CompilerSettingsData>
          @Suppress("UNCHECKED_CAST") val sourcesData = (kryo.readClassAndObject(input) as Map<String, SourceData>)
            .mapKeys {
              // Each stored URL becomes a fresh pointer with the FOR_SOURCES purpose, taken from
              // the current read's pointer set.
              readContext!!.filePointers.createFor(it.key, OCWorkspaceFilePointers.Purpose.FOR_SOURCES)
            }
          @Suppress("UNCHECKED_CAST") val calculatedEnabledLanguages = kryo.readClassAndObject(input) as Set<OCLanguageKind>

          return ConfigurationData(
            id,
            configName,
            variant,
            displayName,
            fileSeparators,
            defaultData,
            languagesData,
            sourcesData,
            calculatedEnabledLanguages
          )
        }
      })
      register(CompilerSettingsData::class.java, OWorkspaceSerializerRegisterSerializersClosure8(this@OWorkspaceSerializer))
      register(CompilerData::class.java, OWorkspaceSerializerRegisterSerializersClosure9())
      register(SourceData::class.java, object : Serializer<SourceData>() {
        override fun write(kryo: Kryo, output: Output, data: SourceData) {
          // Both values carry a class tag, so their concrete types survive the round trip.
          kryo.writeClassAndObject(output, data.languageKind)
          kryo.writeClassAndObject(output, data.compilerSettings)
        }

        override fun read(kryo: Kryo, input: Input, type: Class<SourceData>): SourceData {
          val languageKind = kryo.readClassAndObject(input) as OCLanguageKind
          val settings = kryo.readClassAndObject(input) as CompilerSettingsData
          return SourceData(languageKind, settings)
        }
      })
      register(CidrCompilerSwitches::class.java, OWorkspaceSerializerRegisterSerializersClosure11())
      register(CompilerSettingsKey::class.java, OWorkspaceSerializerRegisterSerializersClosure12())
    }
  }

  /**
   * Holds what deserializers need from the caller of readStateData but cannot get from the stream.
   */
  internal data class ReadContext(val project: Project, val filePointers: OCWorkspaceFilePointers)
}
