/*
 * Resolves a declarator's symbol type in the declarator's own context, and returns null when there
 * is no symbol or the symbol has no type.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.types.OCType

fun getTypeOfVarDeclaration(varDeclaration: OCDeclarator): OCType? {
    val symbol = varDeclaration.getSymbol() ?: return null
    val type = symbol.type ?: return null
    return type.resolve(OCResolveContext.forPsi(varDeclaration))
}
