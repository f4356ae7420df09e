// Stand-in for the C++ front end's template type parameters, by name.
package com.jetbrains.cidr.lang.types

class OCTypeParameterType(val name: String) : OCType()
