/*
 * Mutable pair of command text and argument text, both empty by default.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

data class CmdAndArg(var command: String = "",
                     var arguments: String = "")
