/*
 * Kryo serializer for a compiler settings key, writing its four parts in a fixed order that read
 * follows. The compiler and language kinds use writeClassAndObject, which records their class so
 * read can cast them. The executable and switches use writeObject, which records no class, so read
 * names File and CidrCompilerSwitches itself.
 */
package com.jetbrains.cidr.lang.workspace

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSettingsKey
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import java.io.File

class OWorkspaceSerializerRegisterSerializersClosure12 internal constructor() : Serializer<CompilerSettingsKey>() {
  override fun write(kryo: Kryo, output: Output, key: CompilerSettingsKey) {
    kryo.writeClassAndObject(output, key.compilerKind)
    kryo.writeObject(output, key.executable)
    kryo.writeClassAndObject(output, key.languageKind)
    kryo.writeObject(output, key.switches)
  }

  override fun read(kryo: Kryo, input: Input, type: Class<CompilerSettingsKey>): CompilerSettingsKey {
    return CompilerSettingsKey(kryo.readClassAndObject(input) as OCCompilerKind,
                               kryo.readObject(input, File::class.java),
                               kryo.readClassAndObject(input) as OCLanguageKind,
                               kryo.readObject(input, CidrCompilerSwitches::class.java))
  }
}
