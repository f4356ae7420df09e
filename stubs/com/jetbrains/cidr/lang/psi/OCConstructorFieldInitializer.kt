// Stand-in for the C++ front end's PSI: a constructor's field initializer.
package com.jetbrains.cidr.lang.psi

interface OCConstructorFieldInitializer : OCElement {
  fun getReferenceElement(): OCReferenceElement?
}
