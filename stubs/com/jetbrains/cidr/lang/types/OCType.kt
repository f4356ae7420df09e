// Stand-in for the C++ front end's types: a type with its const qualifier, arrays and references.
package com.jetbrains.cidr.lang.types

open class OCType(val isConst: Boolean = false)

class OCArrayType(val arrayElementType: OCType) : OCType()

class OCCppReferenceType(val refType: OCType) : OCType()
