// Stand-in for the IDE platform's TextAttributes: colours of a text range.
package com.intellij.openapi.editor.markup

import java.awt.Color

class TextAttributes(var foregroundColor: Color? = null, var backgroundColor: Color? = null)
