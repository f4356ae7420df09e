// Stand-in for the IDE platform's CpuArch: the JVM's processor architecture.
package com.intellij.util.system

enum class CpuArch {
  X86, X86_64, ARM32, ARM64, OTHER, UNKNOWN;

  companion object {
    @JvmField
    val CURRENT: CpuArch = when (System.getProperty("os.arch")) {
      "x86", "i386", "i686" -> X86
      "amd64", "x86_64" -> X86_64
      "arm" -> ARM32
      "aarch64", "arm64" -> ARM64
      null -> UNKNOWN
      else -> OTHER
    }
  }
}
