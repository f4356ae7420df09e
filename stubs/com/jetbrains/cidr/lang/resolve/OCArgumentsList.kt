// Stand-in for the C++ front end's OCArgumentsList: the arguments of a call.
package com.jetbrains.cidr.lang.resolve

class OCArgumentsList<T>(val arguments: List<T>)
