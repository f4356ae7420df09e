// Stand-in for the C++ front end's OCQualifiedIdCodeFragmentType: the element type of a code fragment holding a qualifiedid.
package com.jetbrains.cidr.lang.parser

import com.intellij.psi.tree.IElementType

class OCQualifiedIdCodeFragmentType : IElementType("OC_QUALIFIEDID_CODE_FRAGMENT")
