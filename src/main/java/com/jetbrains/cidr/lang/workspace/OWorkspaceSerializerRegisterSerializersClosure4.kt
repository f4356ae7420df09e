/*
 * Kryo serializer that stores a File as its path string and rebuilds it from that string, so a
 * relative path stays relative.
 */
package com.jetbrains.cidr.lang.workspace

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import java.io.File

class OWorkspaceSerializerRegisterSerializersClosure4 internal constructor() : Serializer<File>() {
  override fun write(kryo: Kryo, output: Output, file: File) {
    output.writeString(file.path)
  }

  override fun read(kryo: Kryo, input: Input, type: Class<File>): File {
    return File(input.readString())
  }
}
