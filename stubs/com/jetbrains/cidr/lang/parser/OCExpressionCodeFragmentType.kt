// Stand-in for the C++ front end's OCExpressionCodeFragmentType: the element type of a code fragment holding a expression.
package com.jetbrains.cidr.lang.parser

import com.intellij.psi.tree.IElementType

class OCExpressionCodeFragmentType : IElementType("OC_EXPRESSION_CODE_FRAGMENT")
