/*
 * Round-trips workspace data through OWorkspaceSerializer. Two configurations with per-language
 * compiler settings, header search paths, defines, compiler features and a source file entry are
 * written to bytes, read back against a project and file pointers, and must compare equal. A
 * second test writes in stable order and expects reading half the bytes to fail with an
 * IOException.
 */
package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.CUDALanguageKind
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.OCLanguageStandard
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.compiler.ClangCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSettingsKey
import com.jetbrains.cidr.lang.workspace.compiler.GCCCompilerKind
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerFeatures
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

class OWorkspaceSerializerTest {
  private val pointers = OCWorkspaceFilePointers()
  private val project = Project("/work/proj")

  /**
   * Builds settings for one language: a clang compiler, the given switches, a user and a system
   * header path, one define, two features in insertion order, and a settings key with a GCC
   * compiler for that language.
   */
  private fun settings(kind: OCLanguageKind, vararg switches: String) = CompilerSettingsData(
    CompilerData(ClangCompilerKind.INSTANCE, File("/usr/bin/clang"), File("/work/proj")),
    CidrCompilerSwitches(switches.toList()),
    arrayListOf(HeadersSearchPath("/work/proj/include", HeadersSearchPath.Kind.USER), HeadersSearchPath("/usr/include", HeadersSearchPath.Kind.SYSTEM)),
    arrayListOf("#define DEBUG 1"),
    linkedMapOf<OCCompilerFeatures.Type<*>, Any>(OCCompilerFeatures.LANGUAGE_STANDARD to OCLanguageStandard.CPP17,
                                                 OCCompilerFeatures.HostCompilerFlags.HOST_COMPILER_FLAGS to CidrCompilerSwitches(listOf("-Xcompiler", "/O2"))),
    CompilerSettingsKey(GCCCompilerKind.INSTANCE, File("/usr/bin/g++"), kind, CidrCompilerSwitches(switches.toList())))

  /**
   * Each configuration holds C++ defaults, C and CUDA overrides (CUDA with no switches), one
   * main.cpp source with all-null settings, and the C and C++ languages.
   */
  private fun configuration(id: String, variant: OCVariant?) = ConfigurationData(
    id, "$id-name", variant, "$id display", "/",
    settings(CLanguageKind.CPP, "-std=c++17", "-Wall"),
    linkedMapOf(CLanguageKind.C to settings(CLanguageKind.C, "-std=c11"), CUDALanguageKind.CUDA to settings(CUDALanguageKind.CUDA)),
    linkedMapOf(pointers.createFor("file:///work/proj/main.cpp", OCWorkspaceFilePointers.Purpose.FOR_SOURCES) to
                  SourceData(CLanguageKind.CPP, CompilerSettingsData(null, null, null, null, null, null))),
    linkedSetOf(CLanguageKind.C, CLanguageKind.CPP))

  @Test
  fun `a workspace saved with two configurations loads back equal`() {
    val workspace = WorkspaceData("mock")
    val configurations = arrayListOf(configuration("debug", OCVariant(arrayListOf("app", "Debug"))), configuration("release", null))
    val bytes = ByteArrayOutputStream().also { OWorkspaceSerializer().writeStateData(it, workspace, configurations) }.toByteArray()

    val (readWorkspace, readConfigurations) = OWorkspaceSerializer().readStateData(ByteArrayInputStream(bytes), project, pointers)
      .let { it.first to it.second }
    assertEquals(workspace, readWorkspace)
    assertEquals(configurations, readConfigurations)
    // assertSame requires the read keys to be the very language kind and feature constants. The
    // first and last positions show that insertion order survives the round trip.
    assertSame(CUDALanguageKind.CUDA, readConfigurations[0].languagesData.keys.last())
    assertSame(OCCompilerFeatures.LANGUAGE_STANDARD, readConfigurations[0].defaultCompilerSettings.compilerFeatures!!.keys.first())
  }

  @Test
  fun `a truncated stream fails with an IOException`() {
    val bytes = ByteArrayOutputStream().also {
      OWorkspaceSerializer(writeInStableOrder = true).writeStateData(it, WorkspaceData("mock"), arrayListOf(configuration("debug", null)))
    }.toByteArray()
    assertThrows(IOException::class.java) {
      // copyOf keeps only the first half of the bytes, so the stream ends partway through the
      // data.
      OWorkspaceSerializer().readStateData(ByteArrayInputStream(bytes.copyOf(bytes.size / 2)), project, pointers)
    }
  }
}
