package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.types.OCType

/**
 * Resolves the declared type of the declarator's symbol in the declarator's own context, or
 * returns null when there is no symbol or type.
 */
fun getTypeOfVarDeclaration(varDeclaration: OCDeclarator): OCType? =
  varDeclaration.symbol?.type?.resolve(OCResolveContext.forPsi(varDeclaration))
