// Stand-in for the C++ front end's OCTypeCodeFragmentType: the element type of a code fragment holding a type.
package com.jetbrains.cidr.lang.parser

import com.intellij.psi.tree.IElementType

class OCTypeCodeFragmentType : IElementType("OC_TYPE_CODE_FRAGMENT")
