// Stand-in for the C++ front end's PSI: an if statement with its branches.
package com.jetbrains.cidr.lang.psi

interface OCIfStatement : OCStatement {
  fun getThenBranch(): OCStatement?

  fun getElseBranch(): OCStatement?
}
