// Stand-in for the C++ front end's Objective-C class symbols.
package com.jetbrains.cidr.lang.symbols.objc

import com.jetbrains.cidr.lang.symbols.OCSymbol

open class OCClassSymbol(name: String) : OCSymbol(name)
