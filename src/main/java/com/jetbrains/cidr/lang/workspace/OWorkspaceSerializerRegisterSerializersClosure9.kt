/*
 * Kryo serializer for CompilerData. write stores the compiler kind, the executable and the working
 * directory, each tagged with its class, and read restores them in that same order into a new
 * CompilerData.
 */
package com.jetbrains.cidr.lang.workspace

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import java.io.File

class OWorkspaceSerializerRegisterSerializersClosure9 internal constructor() : Serializer<CompilerData>() {
  override fun write(kryo: Kryo, output: Output, data: CompilerData) {
    kryo.writeClassAndObject(output, data.kind)
    kryo.writeClassAndObject(output, data.executable)
    kryo.writeClassAndObject(output, data.workingDir)
  }

  /**
   * Reads must follow the write order (kind, executable, working directory), and each object is
   * cast to its expected type.
   */
  override fun read(kryo: Kryo, input: Input, type: Class<CompilerData>): CompilerData {
    return CompilerData(kryo.readClassAndObject(input) as OCCompilerKind,
                        kryo.readClassAndObject(input) as File,
                        kryo.readClassAndObject(input) as File)
  }
}
