// Stand-in for the IDE platform's DependentLanguage: marks a language that only lives inside another's files.
package com.intellij.lang

interface DependentLanguage
