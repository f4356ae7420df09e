// Stand-in for the C++ front end's PSI: a co_return statement.
package com.jetbrains.cidr.lang.psi.impl

import com.jetbrains.cidr.lang.psi.OCStatement

abstract class OCCppCoreturnStatementImpl : OCStatement
