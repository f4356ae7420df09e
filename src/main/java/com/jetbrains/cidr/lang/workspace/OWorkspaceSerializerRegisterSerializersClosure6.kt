/*
 * Kryo serializer that reduces workspace data to its client key string; read builds the data back
 * from that string alone.
 */
package com.jetbrains.cidr.lang.workspace

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output

class OWorkspaceSerializerRegisterSerializersClosure6 internal constructor() : Serializer<WorkspaceData>() {
  override fun write(kryo: Kryo, output: Output, data: WorkspaceData) {
    output.writeString(data.clientKey)
  }

  override fun read(kryo: Kryo, input: Input, type: Class<WorkspaceData>): WorkspaceData {
    return WorkspaceData(input.readString())
  }
}
