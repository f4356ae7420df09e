/*
 * Kryo serializer for a header search path, writing the path, recursive flag, kind and
 * inside-project flag in that order. Read passes them back in that same order.
 */
package com.jetbrains.cidr.lang.workspace

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath

class OWorkspaceSerializerRegisterSerializersClosure5 internal constructor() : Serializer<HeadersSearchPath>() {
  override fun write(kryo: Kryo, output: Output, path: HeadersSearchPath) {
    output.writeString(path.path)
    output.writeBoolean(path.isRecursive)
    // The kind is stored as its ordinal and read back by position in Kind.values(), so reordering
    // the Kind constants changes what stored data means.
    output.writeInt(path.kind.ordinal, true)
    output.writeBoolean(path.isInsideProjectTree)
  }

  override fun read(kryo: Kryo, input: Input, type: Class<HeadersSearchPath>): HeadersSearchPath {
    return HeadersSearchPath(input.readString(), input.readBoolean(), HeadersSearchPath.Kind.values()[input.readInt(true)], input.readBoolean())
  }
}
