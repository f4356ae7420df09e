// Stand-in for the C++ front end's OCHeaderGuardInfo: the header guard found in a file.
package com.jetbrains.cidr.lang.preprocessor

class OCHeaderGuardInfo(val name: String)
