/*
 * Keeps serialized bytes in virtual-file attributes: each stream call looks up a FileAttribute for
 * the given key and the constructor's version, then reads or writes that file's attribute.
 */
package com.jetbrains.cidr.lang.symbols.symtable.serialization

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.FileAttribute
import java.io.DataInputStream
import java.io.DataOutputStream

internal class AttributeBasedByteStorage(private val version: Int) : PersistentByteStorage {

  /**
   * A null result from the attribute read is returned unchanged to the caller.
   */
  override fun inputStream(file: VirtualFile, keyForSerialization: String): DataInputStream? =
    getFileCacheAttributeForProjectKey(keyForSerialization, version).readFileAttribute(file)

  override fun outputStream(file: VirtualFile, keyForSerialization: String): DataOutputStream =
    getFileCacheAttributeForProjectKey(keyForSerialization, version).writeFileAttribute(file)

  /**
   * Both call sites pass the class's own version, so only the key varies.
   */
  private fun getFileCacheAttributeForProjectKey(key: String, version: Int): FileAttribute =
    SerializationAttributeService.getInstance().getFileCacheAttributeForProjectKey(key, version)

}
