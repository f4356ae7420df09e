// Stand-in for the C++ front end's numeric types: the integer (OCIntType) and floating-point (OCRealType) ones.
package com.jetbrains.cidr.lang.types

abstract class OCNumericType : OCType()
