package com.jetbrains.cidr.lang.modulemap.symbols.impl

import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSignature

/** The signature of a module map that reads the same in every configuration. */
object ModuleMapGlobalSignature : ModuleMapSignature
