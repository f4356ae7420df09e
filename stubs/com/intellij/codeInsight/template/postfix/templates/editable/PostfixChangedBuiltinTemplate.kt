// Stand-in for the IDE platform's PostfixChangedBuiltinTemplate: a built-in postfix template the user changed.
package com.intellij.codeInsight.template.postfix.templates.editable

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate

class PostfixChangedBuiltinTemplate(presentableName: String, val builtinTemplate: PostfixTemplate) : PostfixTemplate(presentableName)
