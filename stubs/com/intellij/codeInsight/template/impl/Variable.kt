// Stand-in for the IDE platform's template Variable: a $name$ of a template with its expressions and whether the caret stops at it.
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.template.Expression

class Variable(val name: String, val expression: Expression?, val defaultValueExpression: Expression?, val isAlwaysStopAt: Boolean,
               val skipOnStart: Boolean)
