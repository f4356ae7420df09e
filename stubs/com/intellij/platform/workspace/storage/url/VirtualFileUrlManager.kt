// Stand-in for the IDE platform's VirtualFileUrlManager: gives the VirtualFileUrl of a URL.
package com.intellij.platform.workspace.storage.url

class VirtualFileUrlManager {
  fun getOrCreateFromUrl(uri: String): VirtualFileUrl = VirtualFileUrl(uri)
}
