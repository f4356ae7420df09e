/*
 * Mutable parameter holder that carries module map text, empty by default.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

data class ModifyModuleMapParams (
    var text: String = "",
)
