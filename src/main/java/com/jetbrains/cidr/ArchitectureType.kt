/*
 * Names the processor architecture a build targets and maps the platform's CPU architecture onto
 * it.
 */
package com.jetbrains.cidr

import com.intellij.util.system.CpuArch

/** The processor architecture a program is built for. */
enum class ArchitectureType {
  I386, X86_64, ARM32, ARM64, UNKNOWN;

  companion object {
    @JvmStatic
    fun forVmCpuArch(arch: CpuArch): ArchitectureType = when (arch) {
      // The platform's X86 is 32-bit, so it maps to I386.
      CpuArch.X86 -> I386
      CpuArch.X86_64 -> X86_64
      CpuArch.ARM32 -> ARM32
      CpuArch.ARM64 -> ARM64
      else -> UNKNOWN
    }
  }
}
