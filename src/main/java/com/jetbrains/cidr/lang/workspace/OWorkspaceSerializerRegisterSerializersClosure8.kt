/*
 * Kryo serializer for compiler settings data, writing six nullable parts in order with
 * writeClassAndObject. That call stores each part's class, or a null marker. Read takes the parts
 * back in the same order and casts them.
 */
package com.jetbrains.cidr.lang.workspace

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSettingsKey
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerFeatures
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath

class OWorkspaceSerializerRegisterSerializersClosure8 internal constructor(private val serializer: OWorkspaceSerializer) :
  Serializer<CompilerSettingsData>() {
  override fun write(kryo: Kryo, output: Output, data: CompilerSettingsData) {
    kryo.writeClassAndObject(output, data.compiler)
    kryo.writeClassAndObject(output, data.compilerSwitches)
    // Lists are copied into ArrayList, so the stored class is ArrayList whatever list type the
    // data held.
    kryo.writeClassAndObject(output, data.headersSearchPaths?.let(::ArrayList))
    kryo.writeClassAndObject(output, data.preprocessorDefines?.let(::ArrayList))
    // When the serializer asks for stable order, feature entries are sorted by the key's text, so
    // equal settings write equal bytes; otherwise the map's own order is kept.
    val features = data.compilerFeatures?.entries?.let { entries ->
      if (serializer.writeInStableOrder) entries.sortedBy { it.key.toString() } else entries
    }
    // A LinkedHashMap keeps the chosen order in the written map.
    kryo.writeClassAndObject(output, features?.associateTo(LinkedHashMap()) { it.key to it.value })
    kryo.writeClassAndObject(output, data.cacheKey)
  }

  @Suppress("UNCHECKED_CAST")
  override fun read(kryo: Kryo, input: Input, type: Class<CompilerSettingsData>): CompilerSettingsData {
    return CompilerSettingsData(kryo.readClassAndObject(input) as CompilerData?,
                                kryo.readClassAndObject(input) as CidrCompilerSwitches?,
                                kryo.readClassAndObject(input) as List<HeadersSearchPath>?,
                                kryo.readClassAndObject(input) as List<String>?,
                                kryo.readClassAndObject(input) as Map<OCCompilerFeatures.Type<*>, Any>?,
                                kryo.readClassAndObject(input) as CompilerSettingsKey?)
  }
}
