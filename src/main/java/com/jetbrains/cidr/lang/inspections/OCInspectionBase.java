package com.jetbrains.cidr.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;

/**
 * The base of the C/C++ inspections the clangd bridge names (Clazy, unused includes).
 */
public abstract class OCInspectionBase extends LocalInspectionTool {
}
