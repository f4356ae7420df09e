/*
 * Kryo serializer for compiler switches. It writes the count as a variable-length int, then each
 * raw switch string in order. Read rebuilds a list of that length by reading the strings back in
 * the same order.
 */
package com.jetbrains.cidr.lang.workspace

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches

class OWorkspaceSerializerRegisterSerializersClosure11 internal constructor() : Serializer<CidrCompilerSwitches>() {
  override fun write(kryo: Kryo, output: Output, switches: CidrCompilerSwitches) {
    val list = switches.getList(CidrCompilerSwitches.Format.RAW)
    output.writeInt(list.size, true)
    list.forEach(output::writeString)
  }

  override fun read(kryo: Kryo, input: Input, type: Class<CidrCompilerSwitches>): CidrCompilerSwitches {
    return CidrCompilerSwitches(List(input.readInt(true)) { input.readString() })
  }
}
