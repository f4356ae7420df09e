package com.jetbrains.cidr.lang.modulemap.symbols

/** What a module map's content depends on besides its file: the same signature, the same modules. */
interface ModuleMapSignature
