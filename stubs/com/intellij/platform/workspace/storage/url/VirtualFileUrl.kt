// Stand-in for the IDE platform's VirtualFileUrl: a file URL the workspace model refers to.
package com.intellij.platform.workspace.storage.url

data class VirtualFileUrl(val url: String) {
  fun append(relativePath: String): VirtualFileUrl = VirtualFileUrl(url.trimEnd('/') + "/" + relativePath.trimStart('/'))
}
