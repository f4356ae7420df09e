// Stand-in for the C++ front end's OCOperatorReference: the reference of an overloaded operator's use to its function.
package com.jetbrains.cidr.lang.resolve.references

import com.intellij.psi.PsiReference

interface OCOperatorReference : PsiReference
